package app.login

/** How a login request ended: a token on success, otherwise the error's type, message and code. */
class LoginOutcome(
    @JvmField val request: LoginRequest,
    @JvmField val token: String?,
    @JvmField val errorType: String?,
    @JvmField val errorMessage: String?,
    @JvmField val errorCode: String?,
)
