package queue

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs enqueued tasks one at a time, in order, on [executor]. */
class TaskQueue(private val executor: Executor) {
    private val tasks = ArrayDeque<Runnable>()
    private var draining = false

    fun enqueue(task: Runnable) {
        synchronized(tasks) {
            tasks.add(task)
            if (draining) return
            draining = true
        }
        executor.execute(::drain)
    }

    private fun drain() {
        while (true) {
            val task = synchronized(tasks) { tasks.poll() ?: run { draining = false; null } } ?: return
            task.run()
        }
    }
}
