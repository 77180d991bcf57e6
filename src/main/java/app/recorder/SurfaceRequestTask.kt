package app.recorder

/** Configures a new encoder session for each surface request given to the recorder. */
class SurfaceRequestTask(@JvmField val recorder: VideoRecorder) {
    // The request and timebase being set up, and the setup's retries (TaggedHolder's default tag).
    @JvmField var surfaceRequest: app.camera.core.SurfaceRequest? = null
    @JvmField var timebase: app.camera.base.Timebase? = null
    @JvmField var retryCount = 0
    @JvmField var maxRetries = 3
    @JvmField var retryFuture: java.util.concurrent.Future<*>? = null
}
