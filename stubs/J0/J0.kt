// Stand-in for the camera library's core types: surface requests, image proxies, focus actions and initialization.
package J0

import android.content.Context
import java.util.concurrent.Executor

/** A camera state source that observers watch. */
class D0_2 : P0.g0_2

/** A trigger that runs [action] when fired. */
class J0_2(private val action: Runnable) {
    fun a() = action.run()
}

/** A focus and metering action. */
class K_2

/** Told each image to analyze. */
interface M0_2 {
    fun d(imageProxy: l_2)
}

/** A surface request; [c] tells whether it asked for YUV output. */
class N0_2(@JvmField val c: Flag) {
    class Flag(@JvmField val b: Boolean) {
        fun a() = b
    }
}

/** An image; [d] tells whether it can be read as YUV. */
class l_2(@JvmField val d: Boolean)

/** Kind 1 initializes [request] with [context] and completes [completer], or fails it with the error. */
class y_2(
    private val request: z_2, private val context: Context?, private val executor: Executor,
    @JvmField val kind: Int, private val completer: t1.i_2<Any?>?, private val startMs: Long,
) : Runnable {
    override fun run() {
        try {
            request.a(context, startMs)
            completer?.b(null)
        } catch (e: Exception) {
            completer?.c(e)
        }
    }
}

/** The camera runtime: its callbacks run on [d]; it is initialized once with a context. */
class z_2(@JvmField val d: Executor) {
    @JvmField var context: Context? = null
    @JvmField var startMs = 0L

    fun a(context: Context?, startMs: Long) {
        check(this.context == null) { "Already initialized" }
        this.context = requireNotNull(context) { "No context" }
        this.startMs = startMs
    }
}
