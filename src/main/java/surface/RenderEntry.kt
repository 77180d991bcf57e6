package surface

import android.graphics.SurfaceTexture
import android.view.Surface

/** A surface rendered into; release frees it. */
class RenderEntry(@JvmField val surface: Surface) {
    fun release() = surface.release()
}

/** A surface and the texture behind it; close releases both. */
class SurfaceResource(@JvmField val surface: Surface, @JvmField val texture: SurfaceTexture) : AutoCloseable {
    override fun close() {
        surface.release()
        texture.release()
    }
}

/** A render-node task: once released, finish hands it to [onFinish]. */
class RenderNodeTask(private val onFinish: (RenderNodeTask) -> Unit) {
    @Volatile
    @JvmField
    var released = false

    fun finish() = onFinish(this)
}
