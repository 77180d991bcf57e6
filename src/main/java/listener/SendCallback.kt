package listener

/** Told the outcome of a message send: 0 for success, else an error code, with its message. */
fun interface SendCallback {
    fun onResult(code: Int, message: String?)
}
