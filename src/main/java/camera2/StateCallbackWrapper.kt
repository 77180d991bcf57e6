/*
 * Moves each device state change onto the executor, so the callback runs there; each override
 * returns once the task is queued.
 */
package camera2

import android.hardware.camera2.CameraDevice
import java.util.concurrent.Executor

/** Delivers a camera device's state changes to the callback through the executor. */
class StateCallbackWrapper(
    private val executor: Executor,
    private val callback: CameraDevice.StateCallback,
) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) = executor.execute { callback.onOpened(camera) }

    override fun onClosed(camera: CameraDevice) = executor.execute { callback.onClosed(camera) }

    override fun onDisconnected(camera: CameraDevice) = executor.execute { callback.onDisconnected(camera) }

    /**
     * The error code is forwarded as given, without being read here.
     */
    override fun onError(camera: CameraDevice, error: Int) = executor.execute { callback.onError(camera, error) }
}
