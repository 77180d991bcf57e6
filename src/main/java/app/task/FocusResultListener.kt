package app.task

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult

/**
 * Waits for the outcome of a focus and metering action. With AF in auto mode, a locked AF state
 * ends it (focused or not); otherwise the first result ends it, focused when AF reports it.
 * sessionUpdateId is the session update the action made.
 */
class FocusResultListener(
    private val control: FocusMeteringControl,
    private val isAfAutoMode: Boolean,
    @JvmField val sessionUpdateId: Long,
) : CaptureResultListener() {
    override fun onCaptureResult(result: TotalCaptureResult?): Boolean {
        val afState = result?.get(CaptureResult.CONTROL_AF_STATE)
        if (control.isAutoFocusTriggered) {
            control.afStateCounter++
            if (!isAfAutoMode) {
                control.isFocusCompleted = true
                control.isFocusSuccessful = afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED ||
                    afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
            } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                control.isFocusCompleted = true
                control.isFocusSuccessful = true
            } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                control.isFocusCompleted = true
                control.isFocusSuccessful = false
            }
        }
        if (!control.isFocusCompleted) return false
        control.completeActionFuture(control.isFocusSuccessful)
        return true
    }
}
