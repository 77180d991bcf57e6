// Stand-in for the Facebook SDK's login flow: the token handler, its request and the login screen.
package D4

import android.os.Bundle
import android.view.View

/** A login request for the permissions [b]. */
class u_2(@JvmField var b: Set<String>?)

/** The login screen with its progress bar [e]. */
class y_2(@JvmField val e: View)

/** The get-token handler of [flow]: [c] is its pending token client. */
class q_2(private val flow: Flow) {
    /** A token client; [c] is the listener it reports to. */
    class Client(@JvmField var c: Any?)

    /** What the flow tells of background work: [b_2] is the login screen. */
    class Listener(@JvmField val b_2: Any?)

    /** The login flow: [e] its listener, how often it moved on to the next handler, and its outcome. */
    class Flow(@JvmField var e: Listener?) {
        @JvmField var next = 0
        @JvmField var result: Bundle? = null
        @JvmField var error: String? = null

        fun k() {
            next++
        }

        fun j(message: String?) {
            error = message
        }
    }

    @JvmField
    var c: Client? = null

    /** Logging extras added by the handler. */
    @JvmField
    val extras = HashMap<String, String>()

    fun d(): Flow = flow

    fun m(request: u_2, result: Bundle) {
        flow.result = result
    }

    fun a(key: String, value: String) {
        extras[key] = value
    }
}
