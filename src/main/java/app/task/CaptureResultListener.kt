package app.task

import android.hardware.camera2.TotalCaptureResult

/** Told of each capture result; answers true once it has what it waited for and may be dropped. */
fun interface ResultWaiter {
    fun onCaptureResult(result: TotalCaptureResult?): Boolean
}

/**
 * A camera control's result listener. The control's own listener holds [waiters] and hands each
 * result to them (DispatchTask 3), dropping those that are done; subclasses wait for one result.
 */
open class CaptureResultListener : ResultWaiter {
    @JvmField
    val waiters = HashSet<ResultWaiter>()

    override fun onCaptureResult(result: TotalCaptureResult?): Boolean {
        app.camera.DispatchTask(3, this, result).run()
        return false
    }
}
