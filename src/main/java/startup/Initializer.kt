package startup

/** Runs [work] once, as a step queued on [executor] (kind 19). */
class Initializer(@JvmField val executor: Any, private val work: Runnable) {
    @Volatile
    @JvmField
    var initialized = false

    @Synchronized
    fun initialize() {
        if (!initialized) {
            work.run()
            initialized = true
        }
    }
}

/** Step [step] of [initializer]'s start; step 0 runs its work. */
class InitStep(@JvmField val initializer: Initializer, @JvmField val step: Int) : Runnable {
    override fun run() = initializer.initialize()
}
