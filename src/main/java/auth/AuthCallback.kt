package auth

/** Told a session token request's outcome: code 0 with the token, else an error code and message. */
fun interface AuthCallback {
    fun onResult(code: Int, message: String?, token: String?)
}
