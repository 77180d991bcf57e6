// Stand-in for the animation's GL renderer (not rebuilt): counts the frames it is asked to draw and swap.
package quavivio.decode

import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/** The EGL state a renderer draws with. */
class EglHolder {
    @JvmField var a: EGL10? = null
    @JvmField var b: EGLDisplay? = null
    @JvmField var c: EGLSurface? = null
    @JvmField var d: EGLContext? = null
    @JvmField var f: Surface? = null
    @Volatile var swaps = 0

    /** Swaps the drawn frame to the screen. */
    fun p() { swaps++ }
}

class Render {
    @JvmField val g = EglHolder()
    @Volatile var framesDrawn = 0
    @Volatile var released = false

    fun d() { framesDrawn++ }

    fun c() { released = true }
}
