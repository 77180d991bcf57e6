// Stand-in for Play services' BiConsumer: a callback taking two values.
package com.google.android.gms.common.util

fun interface BiConsumer<T, U> {
    fun accept(t: T, u: U)
}
