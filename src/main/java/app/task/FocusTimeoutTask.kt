package app.task

/**
 * A timer of the focus action numbered id: kind 0 is the AF timeout (the action ends unfocused),
 * kind 1 the auto-cancel. It does nothing once a newer action has started.
 */
class FocusTimeoutTask(private val kind: Int, private val id: Long, private val control: FocusMeteringControl) : Runnable {
    override fun run() {
        control.cameraControl.executor.execute {
            if (id != control.focusTimeoutCounter) return@execute
            if (kind == 0) {
                control.isFocusSuccessful = false
                control.completeActionFuture(false)
            } else {
                control.cancelFocusAndMetering()
            }
        }
    }
}
