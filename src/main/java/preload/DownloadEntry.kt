package preload

/** One game package download: the game, where it comes from and where it goes. */
class DownloadEntry(@JvmField val mgId: Long, @JvmField val url: String, @JvmField val path: String)
