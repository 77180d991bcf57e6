// Stand-in for the Flutter Firebase Auth plugin's generated Pigeon API: the app reference and the reply callback.
package io.flutter.plugins.firebase.auth

class GeneratedAndroidFirebaseAuth {
    class AuthPigeonFirebaseApp(@JvmField val appName: String, @JvmField val tenantId: String? = null)

    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }
}
