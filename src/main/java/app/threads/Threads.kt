package app.threads

/** Main-thread checks for callbacks that must run there. */
object Threads {
    @JvmStatic
    fun ensureMainThread() = check(ThreadChecks.isMainThread()) { "Not in application's main thread" }
}
