/*
 * Re-posts every capture callback onto the executor, so the wrapped listener runs there, not on
 * the thread that raised it. Each override only queues a task with its arguments unchanged and
 * holds no state. Callbacks reach the listener in camera order only if the executor runs tasks in
 * order.
 */
package camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import java.util.concurrent.Executor

/** Delivers a capture session's capture callbacks to the listener through the executor. */
class CaptureCallbackWrapper(
    private val executor: Executor,
    private val listener: CameraCaptureSession.CaptureCallback,
) : CameraCaptureSession.CaptureCallback() {
    /**
     * The timestamp and frame number are captured now and delivered unchanged, however late the
     * task runs.
     */
    override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) =
        executor.execute { listener.onCaptureStarted(session, request, timestamp, frameNumber) }

    override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) =
        executor.execute { listener.onCaptureProgressed(session, request, partialResult) }

    /**
     * The result is passed by reference; it is read on the executor's thread after this call
     * returns.
     */
    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) =
        executor.execute { listener.onCaptureCompleted(session, request, result) }

    override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) =
        executor.execute { listener.onCaptureFailed(session, request, failure) }

    override fun onCaptureSequenceCompleted(session: CameraCaptureSession, sequenceId: Int, frameNumber: Long) =
        executor.execute { listener.onCaptureSequenceCompleted(session, sequenceId, frameNumber) }

    /**
     * An aborted sequence gets no frame number, so only its id is forwarded.
     */
    override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) =
        executor.execute { listener.onCaptureSequenceAborted(session, sequenceId) }

    override fun onCaptureBufferLost(session: CameraCaptureSession, request: CaptureRequest, target: Surface, frameNumber: Long) =
        executor.execute { listener.onCaptureBufferLost(session, request, target, frameNumber) }
}
