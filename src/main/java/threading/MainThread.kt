package threading

import android.os.Looper

object MainThread {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun check() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
