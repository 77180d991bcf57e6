package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object SharedExecutors {
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "shared-scheduler").apply { isDaemon = true } }
    }

    /** One process-wide scheduler thread, for small hand-offs and delayed retries. */
    @JvmStatic
    fun sharedScheduler(): ScheduledExecutorService = scheduler
}

/** An executor handing its tasks to the one it wraps. */
class WrappedExecutor(private val delegate: Executor) : Executor by delegate
