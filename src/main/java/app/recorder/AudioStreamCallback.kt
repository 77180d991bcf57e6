package app.recorder

/** Told when the platform silences or unsilences the stream's recording. */
fun interface AudioStreamCallback {
    fun onSilenceStateChanged(silenced: Boolean)
}
