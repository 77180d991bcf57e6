// Stand-in for Play services' argument checks.
package com.google.android.gms.common.internal

object Preconditions {
    /** Returns [value]; throws when it is null or empty. */
    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value
    }

    /** Returns [value]; throws when it is null. */
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("null reference")
}
