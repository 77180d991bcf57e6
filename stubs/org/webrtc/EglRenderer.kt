// Stand-in for WebRTC's EGL renderer: holds its frame and render listeners; removals run on its render thread and signal a latch.
package org.webrtc

import java.util.concurrent.CountDownLatch

class EglRenderer {
    @JvmField
    val frameListeners = ArrayList<FrameListener?>()

    @JvmField
    val renderListeners = ArrayList<RenderListener?>()

    interface FrameListener

    interface RenderListener

    companion object {
        /** Removes a frame listener, then releases the waiting caller. */
        @JvmStatic
        fun f(renderer: EglRenderer?, latch: CountDownLatch?, listener: FrameListener?) {
            renderer!!.frameListeners.remove(listener)
            latch!!.countDown()
        }

        /** Removes a render listener, then releases the waiting caller. */
        @JvmStatic
        fun b(renderer: EglRenderer?, latch: CountDownLatch?, listener: RenderListener?) {
            renderer!!.renderListeners.remove(listener)
            latch!!.countDown()
        }
    }
}
