package app.imagecapture

import app.capture.CapturedImage
import app.concurrent.Completer

/** A request being captured: [captureCompleter] completes when the camera has taken the picture. */
class PendingCapture(@JvmField val request: PictureRequest) {
    @Volatile
    @JvmField
    var aborted = false
    @JvmField
    val captureCompleter = Completer()
    private var completed = false

    /** A capture completes once; a second result is a fault. */
    fun markCompleted() {
        check(!completed) { "The callback can only complete once." }
        completed = true
    }
}

/** The capture callbacks of one pending capture (DispatchTask 22 to 25). */
class CaptureCallbackWrapper(@JvmField val pendingCapture: PendingCapture)

/** The captures waiting to be taken, in order. */
class CaptureQueue {
    @JvmField
    val pendingCaptures = ArrayDeque<PendingCapture>()
}

/** Delivers a captured image to the request's callback, which must be set. */
class ImageCapturedTask(private val request: PictureRequest, private val image: CapturedImage?) : Runnable {
    override fun run() = checkNotNull(request.callback) { "One and only one callback is allowed." }.onCaptureSuccess(image)
}
