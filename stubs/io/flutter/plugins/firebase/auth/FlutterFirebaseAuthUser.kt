// Stand-in for the Flutter Firebase Auth plugin's user API: no sign-in service, so only users signed in on this stand-in exist.
package io.flutter.plugins.firebase.auth

object FlutterFirebaseAuthUser {
    /** The signed-in user's id token for each app name. */
    @JvmField
    val signedIn = HashMap<String, String>()

    /** Answers the current user's id token, or an error when the app has no signed-in user. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun F(app: GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp, result: GeneratedAndroidFirebaseAuth.Result<*>, forceRefresh: Boolean) {
        val reply = result as GeneratedAndroidFirebaseAuth.Result<Any?>
        val token = signedIn[app.appName]
        if (token == null) reply.error(IllegalStateException("No user currently signed in for app ${app.appName}"))
        else reply.success(mapOf("token" to token, "forceRefresh" to forceRefresh))
    }
}
