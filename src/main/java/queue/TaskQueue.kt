package queue

import app.executor.SerialExecutor
import java.util.concurrent.Executor

/** Runs enqueued tasks one at a time, in order, on [executor]. */
class TaskQueue(executor: Executor) {
    private val serial = SerialExecutor(executor)

    fun enqueue(task: Runnable) = serial.execute(task)
}
