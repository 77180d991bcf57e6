// Stand-in for Firebase Auth's internal helpers: null-safe text and the Facebook provider gate.
package com.google.android.gms.internal.firebase_auth_api

object zzae {
    /** [value], or empty text for null. */
    @JvmStatic
    fun zzb(value: String?): String = value ?: ""
}

object zzagd {
    /** Apps allowed to sign in with Facebook through the generic provider flow; none unless set. */
    @JvmField
    val facebookAllowedApps: MutableSet<String> = HashSet()

    @JvmStatic
    fun zza(app: String?): Boolean = app != null && app in facebookAllowedApps
}
