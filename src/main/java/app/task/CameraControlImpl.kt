package app.task

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.TotalCaptureResult
import app.camera.CaptureConfig
import app.compat.CharacteristicsCompat
import app.executor.SerialExecutor

/**
 * A camera's control: its result listeners, its zoom state (a kind-2 [CaptureConfig]) and the
 * session config updates that apply new settings.
 */
class CameraControlImpl(
    @JvmField val cameraCharacteristics: CharacteristicsCompat,
    @JvmField val executor: SerialExecutor,
) {
    /** Gets every capture result of the session and hands it to the added listeners. */
    @JvmField
    val sessionCallback = CaptureResultListener()

    @JvmField
    val captureConfig = CaptureConfig(this, cameraCharacteristics, executor, 2)

    /** Counts the session config updates; each update gets the next number. */
    @JvmField
    var sessionUpdateId = 0L

    fun addCaptureResultListener(listener: CaptureResultListener?) {
        listener?.let { l -> executor.execute { sessionCallback.waiters.add(l) } }
    }

    fun removeCaptureResultListener(listener: CaptureResultListener?) {
        listener?.let { l -> executor.execute { sessionCallback.waiters.remove(l) } }
    }

    /** Hands a result of the session to the listeners, on the control's executor. */
    fun onCaptureResult(result: TotalCaptureResult?) = executor.execute { sessionCallback.onCaptureResult(result) }

    /** The number of this update; results with a later session update carry the new settings. */
    fun updateSessionConfig(): Long = ++sessionUpdateId

    /** [preferredMode] if the camera supports it, otherwise auto focus, or off when it has none. */
    fun getSupportedAfMode(preferredMode: Int): Int {
        val modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) as IntArray?
        if (modes == null || modes.isEmpty()) return 0
        return if (preferredMode in modes) preferredMode else if (1 in modes) 1 else 0
    }
}
