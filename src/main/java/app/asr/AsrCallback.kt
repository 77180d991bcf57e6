package app.asr

/** Receives the errors of an ASR request. */
fun interface AsrCallback {
    fun onError(error: Throwable)
}
