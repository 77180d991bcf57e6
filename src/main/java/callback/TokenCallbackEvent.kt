package callback

import listener.TokenListener
import token.ResponseHolder

/** Tells [listener] a token request's outcome; posted to the UI thread. */
class TokenCallbackEvent(
    private val code: Int,
    private val listener: TokenListener?,
    private val holder: ResponseHolder,
    private val message: String?,
) : Runnable {
    override fun run() {
        listener?.onResult(code, message, holder.accessToken)
    }
}
