package app.recorder

import android.util.Range

/** What the recording asks of its video: the bitrate range the encoder must stay in. */
class MediaSpec(@JvmField val videoSpec: VideoSpec) {
    class VideoSpec(@JvmField val bitrateRange: Range<Int>)
}
