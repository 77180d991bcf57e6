package codec

import android.media.MediaCodec

/** A running decoder; flush drops the frames queued in [codec]. */
class DecoderSession(@JvmField val codec: MediaCodec) {
    fun flush() = codec.flush()
}

/** Binds a surface to its render state: [handle] holds the render pipeline, or null. */
class SurfaceBinding(@JvmField val handle: Any?)
