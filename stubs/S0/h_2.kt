// Stand-in for the camera library's executors: the main-thread and direct executors, and a sizing helper.
package S0

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object h_2 {
    /** Runs each task on the main looper. */
    @JvmStatic
    fun n(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun g(): Executor = Executor { it.run() }

    /** The room to reserve for [expected] values: at least one. */
    @JvmStatic
    fun h(expected: Int): Int = maxOf(expected, 1)
}
