package app.encoder

import android.util.Size
import app.camera.base.Timebase

/** A video encoder's settings. */
class EncoderConfig(
    @JvmField val mimeType: String,
    @JvmField val profile: Int,
    @JvmField val inputTimebase: Timebase,
    @JvmField val resolution: Size,
    @JvmField val colorFormat: Int,
    @JvmField val dataSpace: DataSpace,
    @JvmField val captureFrameRate: Int,
    @JvmField val encodeFrameRate: Int,
    @JvmField val iFrameInterval: Int,
    @JvmField val bitrate: Int,
)
