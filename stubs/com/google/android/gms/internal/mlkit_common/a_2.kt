// Stand-in for an R8 enum-name helper (obfuscated): the name of a video encoder session state, numbered from 1.
package com.google.android.gms.internal.mlkit_common

object a_2 {
    private val NAMES = arrayOf("NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED")

    @JvmStatic
    fun A(state: Int): String = NAMES.getOrElse(state - 1) { "null" }
}
