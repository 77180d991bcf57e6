package runnables

import java.util.concurrent.Executor

/** When run, hands its task to the executor it is bound to. */
class BoundRunnable(private val kind: Int, private val executor: Executor, private val task: Runnable) : Runnable {
    override fun run() = executor.execute(task)
}
