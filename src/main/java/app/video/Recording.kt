package app.video

import app.camera.core.SurfaceRequest
import app.concurrent.Completer
import app.recorder.EncoderFactory
import com.google.common.util.concurrent.ListenableFuture
import com.google.android.gms.internal.mlkit_common.a_2
import java.util.concurrent.Executor

/**
 * A video encoder session: it configures one encoder for one surface request. state counts from
 * 1: not initialized, initializing, pending release, ready, released.
 */
class Recording(
    @JvmField val encoderFactory: EncoderFactory,
    @JvmField val sequentialExecutor: Executor,
    @JvmField val executor: Executor,
) {
    @JvmField var state: Int = 1
    @JvmField var surfaceRequest: SurfaceRequest? = null
    @JvmField var encoder: Any? = null
    @JvmField var readyFuture: ListenableFuture<*>? = null
    @JvmField var releasedFuture: ListenableFuture<*>? = null
    @JvmField var readyCompleter: Completer? = null
    @JvmField var releasedCompleter: Completer? = null
    // How the encoder takes input (4: a surface), its surface, and where its callbacks go.
    @JvmField var inputMode: Int = 0
    @JvmField var surface: android.view.Surface? = null
    @JvmField var callbackExecutor: Executor? = null
    @JvmField var listener: Any? = null
    /** The ready-to-release future is the one set up as readyFuture. */
    val readyToReleaseFuture: ListenableFuture<*>? get() = readyFuture

    override fun toString() = "VideoEncoderSession@${Integer.toHexString(hashCode())}{state=${a_2.A(state)}}"
}
