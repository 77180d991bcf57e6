// Stand-in for the Sud game SDK's thread helper: posts tasks to the main (UI) thread.
package tech.sud.gip.base

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    @JvmStatic
    fun postUITask(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
