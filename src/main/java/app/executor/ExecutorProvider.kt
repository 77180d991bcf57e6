package app.executor

import java.util.concurrent.Executor

object ExecutorProvider {
    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun defaultExecutor(): Executor = Executor { it.run() }
}
