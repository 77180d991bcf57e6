// Stand-in for Play services' UserRecoverableAuthException: an auth error the user can fix through [intent].
package com.google.android.gms.auth

import android.content.Intent

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : Exception(message)
