package threading

import app.threads.Threads

object MainThread {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun check() = Threads.ensureMainThread()
}
