// Stand-in for the google_sign_in plugin's message types: a reply to Dart and its error.
package io.flutter.plugins.googlesignin

object Messages {
    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }

    class FlutterError(val code: String, message: String?, val details: Any?) : RuntimeException(message)
}
