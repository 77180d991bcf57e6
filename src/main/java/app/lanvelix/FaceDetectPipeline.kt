package app.lanvelix

import android.content.Context
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import io.flutter.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * ML Kit on-device face detection on NV21 frames, throttled to one frame per
 * second with at most one detection in flight. [facePresent] and [faceCount]
 * hold the latest result.
 */
object FaceDetectPipeline {
    var appContext: Context? = null

    /**
     * Reads before the first successful detection report a face as present, with a count of 0.
     */
    val facePresent = AtomicBoolean(true) // default "present" until told otherwise
    val faceCount = AtomicInteger(0)

    val lastSubmitMillis = AtomicLong(0)
    val inFlight = AtomicBoolean(false)

    val detector: FaceDetector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setMinFaceSize(0.15f)
            .build()
    )

    /** Feed an NV21 frame buffer; frames arriving within a second of the last
     *  submitted one, or while a detection is still running, are dropped. */
    fun submitNv21(width: Int, height: Int, rotation: Int, nv21: ByteArray) {
        val now = System.currentTimeMillis()
        if (now - lastSubmitMillis.get() < 1000L ||
            !inFlight.compareAndSet(false, true)
        ) return
        // This is set only after winning the in-flight flag, so frames dropped while a detection
        // runs don't push back the one-second window.
        lastSubmitMillis.set(now)
        try {
            val input = InputImage.fromByteArray(nv21, width, height, rotation, InputImage.IMAGE_FORMAT_NV21)
            detector.process(input)
                .addOnSuccessListener { faces ->
                    facePresent.set(faces.isNotEmpty())
                    faceCount.set(faces.size)
                    inFlight.set(false)
                }
                .addOnFailureListener {
                    // A failed detection keeps the previous facePresent and faceCount.
                    inFlight.set(false)
                }
        } catch (t: Throwable) {
            Log.w("FaceDetectPlugin", "submitNV21 failed: ${t.message}")
            // A synchronous throw, such as from building the image, would otherwise leave inFlight
            // set and drop every later frame.
            inFlight.set(false)
        }
    }
}
