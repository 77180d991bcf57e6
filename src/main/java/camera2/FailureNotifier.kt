package camera2

import detection.DetectionTask

/** Tells a detection task's callback that a step failed. */
class FailureNotifier(private val task: DetectionTask, private val code: Int, private val msg: String?, private val kind: Int) : Runnable {
    override fun run() = task.callback.onFailure(code, msg)
}
