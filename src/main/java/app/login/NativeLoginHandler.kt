package app.login

import android.os.Bundle
import app.sdk.SdkException
import app.sdk.SdkServiceException

/** Login through the native app: its result extras hold the token, or the backend's error. */
class NativeLoginHandler {
    @JvmField
    var outcome: LoginOutcome? = null

    /** A backend error in the extras becomes SdkServiceException; a missing token SdkException. */
    fun checkExtras(request: LoginRequest, extras: Bundle) {
        val type = extras.getString("error_type")
        if (type != null) {
            val error = SdkServiceException.RequestError(type, extras.getString("error_message"), extras.getInt("error_code", -1))
            throw SdkServiceException(error, error.getErrorMessage())
        }
        if (extras.getString("access_token").isNullOrEmpty()) throw SdkException("Missing access token for ${request.authId}")
    }

    fun onSuccess(request: LoginRequest, extras: Bundle) {
        outcome = LoginOutcome(request, extras.getString("access_token"), null, null, null)
    }

    fun onFailure(request: LoginRequest, errorType: String?, errorMessage: String?, errorCode: String?) {
        outcome = LoginOutcome(request, null, errorType, errorMessage, errorCode)
    }
}
