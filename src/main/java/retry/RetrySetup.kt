package retry

import app.multi.wrapper.TaggedHolder
import app.recorder.SurfaceRequestTask
import app.task.TaskRunnable

/** Runs the encoder setup again for the holder's surface request task (TaskRunnable case 23). */
class RetrySetup(private val holder: TaggedHolder, private val kind: Int) : Runnable {
    override fun run() {
        val task = holder.primary as SurfaceRequestTask
        TaskRunnable(task, 23, task.surfaceRequest, task.timebase).run()
    }
}
