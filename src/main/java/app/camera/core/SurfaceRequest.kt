package app.camera.core

import android.util.Range
import android.util.Size
import android.view.Surface
import app.encoder.DynamicRange
import app.function.Consumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A camera's request for a surface of [resolution] to draw into. It is serviced once: the first
 * surface provided is kept, a later one goes straight back to its release callback.
 */
class SurfaceRequest @JvmOverloads constructor(
    @JvmField val resolution: Size,
    @JvmField val dynamicRange: DynamicRange = DynamicRange.SDR,
    @JvmField val expectedFrameRate: Range<Int>? = null,
) {
    private val serviced = AtomicBoolean(false)
    @Volatile
    @JvmField
    var surface: Surface? = null

    fun isServiced(): Boolean = serviced.get()

    fun provideSurface(surface: Surface, executor: Executor, releaseCallback: Consumer) {
        if (!serviced.compareAndSet(false, true)) {
            executor.execute { releaseCallback.accept(surface) }
            return
        }
        this.surface = surface
    }
}
