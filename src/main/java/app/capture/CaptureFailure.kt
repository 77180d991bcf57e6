package app.capture

/** A picture capture failed; [cause] holds the underlying error, if any. */
class CaptureFailure(message: String?, cause: Throwable?) : Exception(message, cause)
