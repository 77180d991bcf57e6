package app.task

/** The capture request flags a camera starts with: none set. */
object CaptureFlags {
    @JvmField
    val DEFAULT_FLAG = 0
}

/** The capture mode a camera starts with: 0, minimizing latency. */
object CaptureModes {
    @JvmField
    val DEFAULT_MODE = 0
}
