// Stand-in for WebRTC's video frame: an I420 buffer with its rotation and time; release drops a reference.
package org.webrtc

import java.nio.ByteBuffer

class VideoFrame(@JvmField val buffer: I420Buffer, @JvmField val rotation: Int, @JvmField val timestampNs: Long) {
    @JvmField
    var released = false

    fun release() {
        released = true
        buffer.release()
    }

    /** Y, U and V planes with their row strides; U and V are half size in both directions. */
    class I420Buffer(
        @JvmField val width: Int,
        @JvmField val height: Int,
        @JvmField val dataY: ByteBuffer,
        @JvmField val strideY: Int,
        @JvmField val dataU: ByteBuffer,
        @JvmField val strideU: Int,
        @JvmField val dataV: ByteBuffer,
        @JvmField val strideV: Int,
    ) {
        @JvmField
        var refCount = 1

        fun release() {
            if (refCount > 0) refCount--
        }
    }
}
