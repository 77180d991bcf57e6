package corecallback

/** Tells the game core's download listener that the core download has started (kind 24). */
class CoreDownloadListener(private val onStart: Runnable) {
    fun notifyDownloadStart() = onStart.run()
}
