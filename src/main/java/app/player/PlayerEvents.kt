package app.player

import app.mediaformat.VideoDimensions
import app.playback.EventTime

/** The video size changed to [videoSize]. */
class VideoSizeEvent(@JvmField val videoSize: VideoDimensions?)

/** A decoder's counters, written under their own lock by the renderer. */
class DecoderStats

/** Whether a decoder was kept for a new format, and why not (0 when kept). */
class DecoderReuseResult(@JvmField val decoderName: String, @JvmField val discardReasons: Int)

/** An analytics event of [kind] with its time and data. */
class AnalyticsEvent(@JvmField val eventTime: EventTime, @JvmField val data: Any?, @JvmField val kind: Int)
