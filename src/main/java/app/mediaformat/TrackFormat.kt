package app.mediaformat

/** A track's format: its MIME type and, for video, its size. */
class TrackFormat(@JvmField val mimeType: String?, @JvmField val width: Int, @JvmField val height: Int)

/** A video's size and pixel aspect ratio. */
class VideoDimensions(@JvmField val width: Int, @JvmField val height: Int, @JvmField val pixelWidthHeightRatio: Float = 1f)
