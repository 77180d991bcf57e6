// Stand-in for WebRTC's video file renderer: writes each frame's I420 planes, without row padding, to its output.
package org.webrtc

import java.io.OutputStream
import java.nio.ByteBuffer

class VideoFileRenderer(private val output: OutputStream) {
    @JvmField
    var framesWritten = 0

    private fun writePlane(plane: ByteBuffer, stride: Int, width: Int, height: Int) {
        val row = ByteArray(width)
        for (y in 0 until height) {
            plane.position(y * stride)
            plane.get(row)
            output.write(row)
        }
    }

    companion object {
        /** Writes [buffer] (the frame's scaled I420 copy), then releases it and [frame]. */
        @JvmStatic
        fun d(renderer: VideoFileRenderer?, buffer: VideoFrame.I420Buffer?, frame: VideoFrame?) {
            val b = buffer!!
            val chromaWidth = (b.width + 1) / 2
            val chromaHeight = (b.height + 1) / 2
            renderer!!.writePlane(b.dataY, b.strideY, b.width, b.height)
            renderer.writePlane(b.dataU, b.strideU, chromaWidth, chromaHeight)
            renderer.writePlane(b.dataV, b.strideV, chromaWidth, chromaHeight)
            renderer.framesWritten++
            b.release()
            frame!!.release()
        }
    }
}
