// Stand-in for the data transport's event builder: name, payload and metadata.
package v0

class d1_2(private val name: String?, private val payload: ByteArray?, metadata: Map<String?, String?>) {
    private val meta = HashMap(metadata)

    fun a(key: String?, value: String?): d1_2 {
        meta[key] = value
        return this
    }

    fun b(): Event = Event(name, payload, HashMap(meta))

    /** An event: [a] the transport name, [b] the payload, [d] its metadata. */
    class Event(@JvmField val a: String?, @JvmField val b: ByteArray?, @JvmField val d: Map<String?, String?>) {
        fun c(): d1_2 = d1_2(a, b, d)
    }
}
