// Stand-in for the camera library's analysis output formats and its worker stop helpers.
package b1

import java.util.concurrent.atomic.AtomicBoolean

enum class f { DEFAULT, YUV }

object i_2 {
    /** Sets the stop [flag] to [value]. */
    @JvmStatic
    fun d(flag: AtomicBoolean?, value: Boolean) {
        flag?.set(value)
    }

    /** Waits for the worker [thread] to end. */
    @JvmStatic
    fun c(thread: Thread?) {
        thread?.join()
    }
}
