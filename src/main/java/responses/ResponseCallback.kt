package responses

/** Told how a request ended: a token, or an error message. */
fun interface ResponseCallback {
    fun onResponse(token: String?, error: String?)
}
