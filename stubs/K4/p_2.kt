// Stand-in for the data transport's factory: its transports keep every event sent, with their name, encoding and transformer.
package K4

import H4.a_2
import H4.c_2
import H4.g_2

class p_2 : g_2 {
    /** Every event sent through a transport of this factory, in order. */
    @JvmField
    val sent = ArrayList<Sent>()

    fun a(name: String, encoding: c_2, transformer: Any?): Transport = Transport(name, encoding, transformer)

    class Sent(@JvmField val name: String, @JvmField val encoding: c_2, @JvmField val transformer: Any?, @JvmField val event: a_2)

    inner class Transport(private val name: String, private val encoding: c_2, private val transformer: Any?) {
        fun a(event: a_2) {
            synchronized(sent) { sent.add(Sent(name, encoding, transformer, event)) }
        }
    }
}
