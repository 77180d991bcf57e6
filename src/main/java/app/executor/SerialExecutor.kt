package app.executor

import java.util.concurrent.Executor

/** Runs the tasks given to it one at a time, in the order given, on [delegate]. */
class SerialExecutor(private val delegate: Executor) : Executor {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    override fun execute(command: Runnable) {
        synchronized(queue) {
            queue.addLast(command)
            if (running) return
            running = true
        }
        delegate.execute(::drain)
    }

    /** A throwing task stops the drain; the tasks left run with the next one given. */
    private fun drain() {
        try {
            while (true) {
                synchronized(queue) { queue.removeFirstOrNull() ?: run { running = false; return } }.run()
            }
        } catch (t: Throwable) {
            synchronized(queue) { running = false }
            throw t
        }
    }
}
