package app.transport

import android.content.Context

/** Loads the emoji font for the given context. */
class EmojiFontLoader(context: Context) {
    @JvmField
    val context: Context = context.applicationContext ?: context
}
