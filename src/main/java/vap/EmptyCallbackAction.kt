package vap

import android.graphics.Bitmap

/**
 * Delivers a null bitmap to the callback
 */
internal fun emptyCallbackAction(callback: (Bitmap?) -> Unit) {
    // Runs synchronously on the caller's thread, unlike the loaders, which post to Main.
    callback(null)
}
