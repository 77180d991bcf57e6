package listener

/** Told a token request's outcome: code 0 with the access token, else an error code and message. */
fun interface TokenListener {
    fun onResult(code: Int, message: String?, accessToken: String?)
}
