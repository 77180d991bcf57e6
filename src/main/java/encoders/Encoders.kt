package encoders

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Bundle
import android.util.Range

/** An encoder as its owners compare and release it. */
interface EncoderHandle {
    fun release()
}

/** What the codec supports for a type: its bitrate range. */
class EncoderInfo(private val info: MediaCodecInfo, private val mime: String) {
    fun supportedRange(): Range<Int> {
        val caps = info.getCapabilitiesForType(mime)
        return caps.videoCapabilities?.bitrateRange ?: caps.audioCapabilities.bitrateRange
    }
}

/** A MediaCodec encoder configured with its format: started, paused (input suspended) and released. */
class EncoderImpl(private val codec: MediaCodec, @JvmField val mediaFormat: MediaFormat) : EncoderHandle {
    var state = 0
        private set

    val encoderInfo: EncoderInfo by lazy { EncoderInfo(codec.codecInfo, mediaFormat.getString(MediaFormat.KEY_MIME)!!) }

    init {
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun start() {
        if (state == 1) return
        if (state == 0) codec.start() else codec.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_SUSPEND, 0) })
        state = 1
    }

    fun pause() {
        if (state != 1) return
        codec.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_SUSPEND, 1) })
        state = 2
    }

    override fun release() {
        if (state == 3) return
        codec.release()
        state = 3
    }
}
