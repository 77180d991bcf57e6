package app.task

import android.annotation.SuppressLint
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.util.Log
import adapters.FutureBridge
import app.surface.UseCaseState
import com.google.common.util.concurrent.SettableFuture

/**
 * One camera device and its state, numbered as [CameraStates] names them. Opening goes through
 * the camera manager; each state change completes the session requests waiting for it.
 */
class CameraSession(@JvmField val cameraId: String, private val manager: CameraManager, private val handler: Handler) {
    @JvmField var state = 2
    @JvmField var errorCode = 0
    @JvmField var configAndCloseActive = false
    @JvmField var configAndCloseQueued = false
    @JvmField var device: CameraDevice? = null
    /** Capture sessions still closing, with what closes each. */
    @JvmField val closingSessions = LinkedHashMap<Any, Any?>()
    @JvmField val stateListener = CameraStateObserver()
    /** The use cases by id, and the ids the session config holds (the active, attached ones). */
    @JvmField val attachState = AttachState()
    @JvmField var sessionUseCases: List<String?> = emptyList()
    private var requestIds = 0
    private val pendingRequests = LinkedHashMap<Int, SettableFuture<Any?>>()

    class AttachState {
        @JvmField val useCaseStates = LinkedHashMap<String?, UseCaseState>()
    }

    fun debugLog(message: String, error: Throwable?) {
        Log.d("Camera2CameraImpl", "{$cameraId} $message", error)
    }

    fun nextRequestId(): Int = ++requestIds

    /** A request waits for the next state change, which completes it with the new state. */
    fun addRequest(requestId: Int, completer: SettableFuture<Any?>) {
        pendingRequests[requestId] = completer
    }

    fun updateState(newState: SessionState?) {
        val next = newState ?: return
        debugLog("Transitioning camera internal state: ${CameraStates.describe(state)} --> ${CameraStates.describe(next.state)}", null)
        state = next.state
        errorCode = next.error
        stateListener.onStateChanged(next)
        val waiting = ArrayList(pendingRequests.values)
        pendingRequests.clear()
        waiting.forEach { it.set(next) }
    }

    fun updateSessionConfig() {
        sessionUseCases = attachState.useCaseStates.filterValues { it.active && it.attached }.keys.toList()
        debugLog("Session config updated: $sessionUseCases", null)
    }

    /** Opens unless the camera is open or opening already. */
    fun tryOpenCamera(fromScheduledReopen: Boolean) {
        if (device == null && state != 3) openDevice(fromScheduledReopen)
    }

    /** Opens even while another open is under way, as after another client took the camera. */
    fun tryForceOpenCamera(fromScheduledReopen: Boolean) = openDevice(fromScheduledReopen)

    fun resumeFromPending() {
        if (state == 10) tryOpenCamera(false)
    }

    /** The closing sessions are gone: the device is closed and the camera is back to initialized, or released when releasing. */
    fun finishClose() {
        device?.close()
        device = null
        closingSessions.clear()
        updateState(SessionState(if (state == 5) 0 else 2))
    }

    @SuppressLint("MissingPermission")
    private fun openDevice(reopen: Boolean) {
        debugLog("Opening camera.", null)
        updateState(SessionState(if (reopen) 7 else 3))
        try {
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    device = camera
                    updateState(SessionState(6))
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    device = null
                    updateState(SessionState(2))
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    debugLog("CameraDevice.onError(): ${errorName(error)}", null)
                    camera.close()
                    device = null
                    updateState(SessionState(7, error))
                }
            }, handler)
        } catch (e: CameraAccessException) {
            debugLog("Unable to open camera due to ${e.message}", e)
            updateState(SessionState(4, e.reason))
        }
    }

    companion object {
        @JvmStatic
        fun errorName(error: Int): String = when (error) {
            0 -> "ERROR_NONE"
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "ERROR_CAMERA_IN_USE"
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "ERROR_MAX_CAMERAS_IN_USE"
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "ERROR_CAMERA_DISABLED"
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "ERROR_CAMERA_DEVICE"
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "ERROR_CAMERA_SERVICE"
            else -> "UNKNOWN ERROR"
        }
    }
}

/** A camera state with its error code (0 for none). */
class SessionState @JvmOverloads constructor(@JvmField val state: Int, @JvmField val error: Int = 0)

/** Waits for the session's next state change (DispatchTask 2). */
class SessionResolver(private val session: CameraSession, private val requestId: Int) : FutureBridge.Resolver<Any?> {
    override fun attach(completer: SettableFuture<Any?>): Any {
        session.addRequest(requestId, completer)
        return "CameraSession request #$requestId"
    }
}

/** Keeps the camera's latest state and counts the errors reported to it. */
open class CameraStateObserver {
    @JvmField var latest: SessionState? = null
    @JvmField var errors = 0

    fun onStateChanged(state: SessionState) {
        latest = state
    }

    fun notifyError() {
        errors++
    }
}
