package app.task

import android.hardware.camera2.CameraDevice

/**
 * The camera session's state numbers as its dispatch branches read them, with a name for logs.
 */
object CameraStates {
    private val NAMES = arrayOf(
        "RELEASED", "CLOSING", "INITIALIZED", "OPENING", "PENDING_OPEN", "RELEASING",
        "OPENED", "REOPENING", "REOPENING_QUIRK", "CONFIGURED", "PENDING_RESUME",
    )

    @JvmStatic
    fun describe(state: Int): String = NAMES.getOrElse(state) { "UNKNOWN($state)" }

    /** The branch number of [state]; states are numbered in the order the branches test them. */
    @JvmStatic
    fun ordinalOf(state: Int): Int = state
}

/** A reopen of [stateCallback]'s camera scheduled after a device error; a cancelled one does nothing. */
class ScheduledReopen(@JvmField val stateCallback: CameraReopener) {
    @Volatile
    @JvmField
    var cancelled = false
}

/** Reopens [camera] when it becomes available again (kind 16) or when a scheduled reopen runs (kind 2). */
class CameraReopener(@JvmField val camera: CameraSession) {
    @JvmField
    var activeResumeMode = false

    /** A forced open is chosen only in active-resume mode, after another client took the camera. */
    fun shouldActiveResume(): Boolean = activeResumeMode &&
        (camera.errorCode == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE ||
            camera.errorCode == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE)
}
