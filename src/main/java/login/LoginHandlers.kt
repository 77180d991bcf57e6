package login

import android.os.Bundle
import app.login.LoginRequest
import responses.ResponseCallback

/** Handles a login request's result: an access token succeeds; an error message, or no token, fails. */
abstract class BaseLoginHandler {
    open fun onRequestResult(request: LoginRequest, bundle: Bundle?, callback: ResponseCallback?) {
        val token = bundle?.getString("access_token")
        val error = bundle?.getString("error_message")
            ?: if (token.isNullOrEmpty()) "Missing access token for ${request.authId}" else null
        callback?.onResponse(if (error == null) token else null, error)
    }
}

/** The login handler the app uses. */
class LoginHandler : BaseLoginHandler()
