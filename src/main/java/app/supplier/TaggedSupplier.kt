package app.supplier

import android.util.Range
import android.util.Size
import app.camera.base.Timebase
import app.encoder.DataSpace
import app.encoder.DynamicRange
import app.encoder.EncoderConfig
import app.encoder.EncoderConfigBuilder
import app.recorder.MediaSpec
import app.recorder.config.BitrateScaler
import app.recorder.config.VideoProfile
import java.util.function.Supplier

/**
 * Supplies a value chosen by tag. Tag 6 derives the encoder config from the camera's profile: its
 * codec profile, and its bitrate scaled to the resolution and frame rate (the upper end of the
 * expected range, else the profile's).
 */
class TaggedSupplier(
    private val mimeType: String,
    private val timebase: Timebase,
    private val videoSpec: MediaSpec.VideoSpec,
    private val resolution: Size,
    private val profile: VideoProfile,
    private val dynamicRange: DynamicRange,
    private val frameRate: Range<Int>?,
    @JvmField val tag: Int,
) : Supplier<EncoderConfig> {
    override fun get(): EncoderConfig {
        val p = profile
        val fps = frameRate?.upper?.takeIf { it > 0 } ?: p.frameRate
        return EncoderConfigBuilder().apply {
            mimeType = this@TaggedSupplier.mimeType
            profile = p.profile
            inputTimebase = timebase
            resolution = this@TaggedSupplier.resolution
            captureFrameRate = fps
            encodeFrameRate = fps
            dataSpace = if (dynamicRange.isHdr) DataSpace.BT2020_HLG else DataSpace.ENCODER_DEFAULT
            bitrate = BitrateScaler.scale(
                p.bitrate, p.frameRate, fps, Size(p.width, p.height), resolution!!, videoSpec.bitrateRange,
            )
        }.build()
    }
}
