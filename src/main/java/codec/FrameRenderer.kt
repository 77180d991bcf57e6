package codec

import android.os.Handler
import app.task.RunnableDispatcher
import java.util.concurrent.Executor
import java.util.concurrent.Future

/** Draws on [handler]'s thread: requestRender marks a frame due and posts the draw (kind 27). */
class FrameRenderer(private val handler: Handler, private val draw: () -> Unit) {
    @Volatile
    @JvmField
    var renderRequested = false

    fun requestRender() {
        renderRequested = true
        handler.post(RunnableDispatcher(this, 27))
    }

    /** Draws once for any number of requests made since the last draw. */
    fun renderFrame() {
        if (renderRequested) {
            renderRequested = false
            draw()
        }
    }
}

/** Holds at most one frame until its scheduled run (kind 11) submits it to [sink] on [executor]. */
class FrameScheduler(private val executor: Executor, private val sink: (Any) -> Unit) {
    @JvmField
    val lock = Any()
    @JvmField
    var pendingFuture: Future<*>? = null
    @JvmField
    var pendingFrame: Any? = null

    fun submit(frame: Any) = executor.execute { sink(frame) }
}
