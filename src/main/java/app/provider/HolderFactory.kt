package app.provider

import android.content.Context
import app.multi.wrapper.TaggedHolder

/** Builds the storage helper of a context. */
fun interface HolderFactory {
    fun createHelper(context: Context): TaggedHolder
}
