package app.login

import android.os.Bundle
import app.sdk.SdkException

/** Login through a web dialog: the dialog's values hold the token, or an error. */
class WebLoginHandler {
    @JvmField
    var outcome: LoginOutcome? = null

    /** Fails when the values carry an error or no access token. */
    fun checkValues(request: LoginRequest, values: Bundle) {
        values.getString("error_message")?.let { throw SdkException(it) }
        if (values.getString("access_token").isNullOrEmpty()) throw SdkException("Missing access token for ${request.authId}")
    }

    fun onComplete(request: LoginRequest, values: Bundle?, error: SdkException?) {
        outcome = if (values != null) LoginOutcome(request, values.getString("access_token"), null, null, null)
        else LoginOutcome(request, null, null, error?.message, null)
    }
}
