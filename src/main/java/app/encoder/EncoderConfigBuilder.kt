/*
 * Gathers encoder settings in public fields and turns them into an EncoderConfig in build, which
 * throws IllegalStateException naming the first required field left unset.
 */
package app.encoder

import android.media.MediaCodecInfo
import android.util.Size
import app.camera.base.Timebase

/** Builds an EncoderConfig; mime type, timebase and resolution must be set. */
class EncoderConfigBuilder {
    @JvmField var mimeType: String? = null
    @JvmField var profile: Int = -1
    @JvmField var inputTimebase: Timebase? = null
    @JvmField var resolution: Size? = null
    /**
     * By default the encoder takes its input from a Surface rather than from byte buffers.
     */
    @JvmField var colorFormat: Int = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    @JvmField var dataSpace: DataSpace = DataSpace.ENCODER_DEFAULT
    @JvmField var captureFrameRate: Int = 30
    @JvmField var encodeFrameRate: Int = 30
    @JvmField var iFrameInterval: Int = 1
    @JvmField var bitrate: Int = 0

    /**
     * The checks run in argument order, so with mimeType and resolution both unset the message is
     * mimeType.
     */
    fun build(): EncoderConfig = EncoderConfig(
        checkNotNull(mimeType) { "mimeType" }, profile, checkNotNull(inputTimebase) { "inputTimebase" },
        checkNotNull(resolution) { "resolution" }, colorFormat, dataSpace, captureFrameRate, encodeFrameRate,
        iFrameInterval, bitrate,
    )
}
