// Stand-in for Firebase Auth: the auth object of one app (sign-in itself is not rebuilt).
package com.google.firebase.auth

class FirebaseAuth(
    /** The name of the app this auth object belongs to. */
    @JvmField val a: String?
)
