package detection

import callback.ResultCallback
import tech.sud.gip.core.network.detection.NetworkDetectionStep

/** A network detection run: total steps, the count finished, and the callback told at the end. */
class DetectionTask(@JvmField val total: Int, @JvmField val callback: ResultCallback) {
    @JvmField var finished = 0
}

/** The step a detection callback is for. */
class StepHolder(@JvmField val step: NetworkDetectionStep)

/** Tells the task's callback that every step succeeded. */
class CompletionNotifier(private val task: DetectionTask, private val kind: Int) : Runnable {
    override fun run() = task.callback.onSuccess("${task.finished}/${task.total}")
}
