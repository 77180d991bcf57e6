package sudcallback

/** Tells the game package's listener that the package download has started (kind 23). */
class SudAuthCallback(private val onStart: Runnable) {
    fun notifyDownloadStart() = onStart.run()
}
