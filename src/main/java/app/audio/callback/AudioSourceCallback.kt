package app.audio.callback

/** Told by an audio source when it is silenced or unsilenced, and of its errors. */
interface AudioSourceCallback {
    fun onSilenceStateChanged(silenced: Boolean)
    fun onError(error: Throwable)
}
