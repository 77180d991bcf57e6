/*
 * Performs one of two jobs on its HardDecoder owner, chosen by type: 0 tears down rendering and,
 * optionally, the handler threads, and any other value draws one frame. Both jobs read and change
 * the owner's fields. After teardown sets decoder.a to null, a later frame job skips the calls
 * made through it.
 */
package quavivio.decode

import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class PlayerTask(val owner: HardDecoder, val type: Int) : Runnable {
    override fun run() {
        when(type) {
            0 -> {
                val decoder = owner
                // Each element of decoder.o.n.e gets onDestroy before any EGL object is released.
                for (plugin in decoder.o.n.e) {
                    plugin.onDestroy()
                }
                val baseRender = decoder.a
                if (baseRender != null) {
                    baseRender.c()
                    val eglHolder = baseRender.g
                    val egl10 = eglHolder.a as EGL10?
                    if (egl10 != null) {
                        // The context is unbound from the thread before the surface and context
                        // are destroyed, and the display is terminated only after both.
                        egl10.eglMakeCurrent(
                            eglHolder.b as EGLDisplay?,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT
                        )
                        egl10.eglDestroySurface(eglHolder.b as EGLDisplay?, eglHolder.c as EGLSurface?)
                        egl10.eglDestroyContext(eglHolder.b as EGLDisplay?, eglHolder.d as EGLContext?)
                        egl10.eglTerminate(eglHolder.b as EGLDisplay?)
                        (eglHolder.f as Surface?)?.release()
                        eglHolder.f = null
                    }
                }
                decoder.a = null
                decoder.d()
                // The two handler threads are stopped only when decoder.o.h is true; otherwise
                // they keep running.
                if (decoder.o.h) {
                    val firstHolder = decoder.b
                    val handler = firstHolder.handler
                    if (handler != null) {
                        // Removing pending messages first drops queued work that quitSafely would
                        // otherwise still deliver if already due.
                        handler.removeCallbacksAndMessages(null)
                    }
                    val secondHolder = decoder.c
                    val secondHandler = secondHolder.handler
                    if (secondHandler != null) {
                        secondHandler.removeCallbacksAndMessages(null)
                    }
                    val handlerThread = firstHolder.thread
                    if (handlerThread != null) {
                        handlerThread.quitSafely()
                    }
                    // A null thread lets CodecUtils.startHandlerThread create a fresh one for this
                    // holder later.
                    firstHolder.thread = null
                    val secondThread = secondHolder.thread
                    if (secondThread != null) {
                        secondThread.quitSafely()
                    }
                    secondHolder.thread = null
                    firstHolder.handler = null
                    secondHolder.handler = null
                    return
                }
                return
            }
        }
        // Every type other than 0 reaches this frame path.
        val decoder = owner
        // Any Throwable, including one from updateTexImage, is caught here so it does not escape
        // run().
        try {
            val surfaceTexture = decoder.x
            if (surfaceTexture != null) {
                // The newest frame is latched into the texture before the render calls run; with
                // no SurfaceTexture, nothing happens.
                surfaceTexture.updateTexImage()
                decoder.a?.d()
                decoder.o.n.e()
                decoder.a?.g?.p()
            }
        } catch (e: Throwable) {
            "render exception=" + e
        }
    }
}
