package app.task

/** The pre-capture step that lights the screen as a flash through the app's screen flash UI. */
class ScreenFlashTask(@JvmField val screenFlash: ScreenFlash) {
    /** The app's screen flash UI: applied until the expiration time, then it tells the listener. */
    fun interface ScreenFlash {
        fun applyScreenFlash(expirationTimeMillis: Long, listener: ScreenFlashListener?)
    }
}
