package app.recorder.config

/** An encoder profile the camera offers: codec, profile, bitrate, frame rate, size and HDR flag. */
class VideoProfile(
    @JvmField val mimeType: String,
    @JvmField val profile: Int,
    @JvmField val bitrate: Int,
    @JvmField val frameRate: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val isHdr: Boolean,
)
