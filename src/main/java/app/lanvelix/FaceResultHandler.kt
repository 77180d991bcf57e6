package app.lanvelix

import io.flutter.Log

/**
 * ML Kit success handler that publishes the detected faces to
 * [FaceDetectPipeline] and logs the result.
 */
fun logFaceResult(faces: List<*>) {
    FaceDetectPipeline.facePresent.set(faces.isNotEmpty())
    FaceDetectPipeline.faceCount.set(faces.size)
    Log.i(
        "FaceDetectPlugin",
        "ML Kit RESULT faces=${faces.size} \u2192 facePresent=${FaceDetectPipeline.facePresent.get()}"
    )
    // This is cleared only after both values are stored, so the next detection can't start before
    // this result is published.
    FaceDetectPipeline.inFlight.set(false)
}
