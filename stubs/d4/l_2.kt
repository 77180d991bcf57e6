// Stand-in for the analytics event logger: keeps each event name with its parameters.
package d4

import android.content.Context
import android.os.Bundle

class l_2(@JvmField val context: Context?, @JvmField val appId: String?) {
    @JvmField
    val logged = ArrayList<Pair<String?, Bundle?>>()

    fun g(bundle: Bundle?, event: String?) {
        synchronized(logged) { logged.add(event to bundle) }
    }
}
