// Stand-in for the animation's GL renderer (not rebuilt): it holds the EGL state and draws nothing.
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

    /** Swaps the drawn frame to the screen. */
    fun p() {}
}

class Render {
    @JvmField val g = EglHolder()

    /** Draws the current frame. */
    fun d() {}

    /** Releases the renderer. */
    fun c() {}
}
