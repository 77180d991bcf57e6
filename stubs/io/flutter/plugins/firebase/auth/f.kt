// Stand-in for the Firebase Auth plugin's string helper `f.j`: a message followed by a number.
package io.flutter.plugins.firebase.auth

object f {
    @JvmStatic
    fun j(value: Int, prefix: String): String = prefix + value
}
