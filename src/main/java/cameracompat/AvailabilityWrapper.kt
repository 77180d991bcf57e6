/*
 * Forwards the camera manager's three availability events to the wrapped callback, each through
 * one shared posting step that checks the disabled flag.
 */
package cameracompat

import android.hardware.camera2.CameraManager
import java.util.concurrent.Executor

/** Hands availability events to the callback through the executor until disabled (under lock). */
class AvailabilityWrapper(
    private val executor: Executor,
    private val callback: CameraManager.AvailabilityCallback,
) : CameraManager.AvailabilityCallback() {
    @JvmField val lock = Any()
    @JvmField var disabled = false

    private fun post(block: CameraManager.AvailabilityCallback.() -> Unit) {
        synchronized(lock) {
            // The check and the hand-off both happen under lock, so once disabled is set under
            // lock, no later event is queued; tasks already queued still run.
            if (!disabled) executor.execute { callback.block() }
        }
    }

    override fun onCameraAvailable(cameraId: String) = post { onCameraAvailable(cameraId) }

    override fun onCameraUnavailable(cameraId: String) = post { onCameraUnavailable(cameraId) }

    override fun onCameraAccessPrioritiesChanged() = post { onCameraAccessPrioritiesChanged() }
}
