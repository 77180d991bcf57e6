package app.video

/** Receives one named output value at a time. */
fun interface OutputConsumer {
    fun onOutput(name: Any?, value: Any?)
}
