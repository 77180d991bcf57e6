package app.login

/** One login attempt: the app it signs in to, the permissions asked for and its own id. */
class LoginRequest(
    @JvmField val applicationId: String,
    @JvmField val permissions: Set<String>,
    @JvmField val authId: String,
)
