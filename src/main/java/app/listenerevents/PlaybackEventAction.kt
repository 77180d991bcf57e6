package app.listenerevents

/** The listener call an analytics event stands for, by [kind] (26: video input format changed). */
class PlaybackEventAction(@JvmField val kind: Int)
