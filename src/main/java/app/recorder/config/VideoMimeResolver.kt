package app.recorder.config

import android.media.MediaFormat
import app.encoder.DynamicRange
import app.recorder.MediaSpec

/** Picks the video codec for a dynamic range, and the camera's profile that matches it (if any). */
object VideoMimeResolver {
    class VideoMimeInfo(@JvmField val mimeType: String, @JvmField val compatibleProfile: VideoProfile?)

    /** SDR records H.264 and HDR records HEVC; a profile matches on codec and HDR flag. */
    @JvmStatic
    fun resolve(dynamicRange: DynamicRange, mediaSpec: MediaSpec, profiles: List<VideoProfile>): VideoMimeInfo {
        val mime = if (dynamicRange.isHdr) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
        return VideoMimeInfo(mime, profiles.firstOrNull { it.mimeType == mime && it.isHdr == dynamicRange.isHdr })
    }
}
