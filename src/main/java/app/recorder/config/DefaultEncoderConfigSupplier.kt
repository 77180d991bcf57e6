package app.recorder.config

import android.util.Range
import android.util.Size
import app.camera.base.Timebase
import app.encoder.DataSpace
import app.encoder.DynamicRange
import app.encoder.EncoderConfig
import app.encoder.EncoderConfigBuilder
import app.recorder.MediaSpec
import java.util.function.Supplier

/**
 * Derives the encoder config without a camera profile: 14 Mbit/s for 1080p at 30 fps, scaled to
 * the resolution and frame rate (the upper end of the expected range, 30 when unknown).
 */
class DefaultEncoderConfigSupplier(
    private val mimeType: String,
    private val timebase: Timebase,
    private val videoSpec: MediaSpec.VideoSpec,
    private val resolution: Size,
    private val dynamicRange: DynamicRange,
    private val frameRate: Range<Int>?,
) : Supplier<EncoderConfig> {
    override fun get(): EncoderConfig {
        val fps = frameRate?.upper?.takeIf { it > 0 } ?: 30
        return EncoderConfigBuilder().apply {
            mimeType = this@DefaultEncoderConfigSupplier.mimeType
            inputTimebase = timebase
            resolution = this@DefaultEncoderConfigSupplier.resolution
            captureFrameRate = fps
            encodeFrameRate = fps
            dataSpace = if (dynamicRange.isHdr) DataSpace.BT2020_HLG else DataSpace.ENCODER_DEFAULT
            bitrate = BitrateScaler.scale(14_000_000, 30, fps, Size(1920, 1080), resolution!!, videoSpec.bitrateRange)
        }.build()
    }
}
