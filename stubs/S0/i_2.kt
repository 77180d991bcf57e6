// Stand-in for the camera library's sequential executor: runs tasks one at a time, in order, on its base executor.
package S0

import java.util.concurrent.Executor

class i_2(private val base: Executor) : Executor {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    override fun execute(command: Runnable) {
        synchronized(queue) {
            queue.addLast(command)
            if (running) return
            running = true
        }
        base.execute {
            while (true) {
                val next = synchronized(queue) { queue.removeFirstOrNull().also { if (it == null) running = false } } ?: break
                next.run()
            }
        }
    }
}
