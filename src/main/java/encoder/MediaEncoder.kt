package encoder

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * A video or audio encoder over a [MediaCodec]. [state] is one of CONFIGURED (1), STARTED (2), PAUSED (3),
 * STOPPING (4), PENDING_START (5), PENDING_START_PAUSED (6), PENDING_RELEASE (7), ERROR (8) or RELEASED (9).
 */
class MediaEncoder(
    @JvmField val codec: MediaCodec,
    private val format: MediaFormat,
    @JvmField val input: EncoderInput,
) {
    @JvmField
    val tag = "MediaEncoder"

    @JvmField
    var state = 1

    /** Set once the input source has signalled its end. */
    @JvmField
    var sourceStopped = false

    /** Stop the codec instead of flushing it when the stream ends. */
    @JvmField
    var stopInsteadOfFlush = false

    /** Set when the codec was stopped or flushed at the end of the stream and needs no reset. */
    @JvmField
    var codecStopped = false

    init {
        input.encoder = this
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun setState(newState: Int) {
        state = newState
    }

    /** Starts the codec from CONFIGURED; resumes from PAUSED. */
    fun start() {
        when (state) {
            1 -> {
                codec.start()
                codecStopped = false
                state = 2
            }
            3 -> state = 2
        }
    }

    fun pause() {
        if (state == 2) state = 3
    }

    /** Brings the codec back to its configured state. */
    fun resetCodec() {
        codec.reset()
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codecStopped = false
    }

    fun releaseNow() {
        codec.release()
        state = 9
    }
}
