// Stand-in for the media player library's codec list view: codec count, codec by index and feature checks.
package u2

import android.media.MediaCodecInfo

interface r_2 {
    fun c(index: Int): MediaCodecInfo
    fun d(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    fun f(name: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    fun h(): Int
    fun i(): Boolean
}
