/*
 * Decodes an image from a base64 string off the main thread and hands the resulting Bitmap, or
 * null, to the callback on the main thread. It first strips a known prefix, then turns the text
 * into bytes and the bytes into a Bitmap. Every outcome, including a thrown error, ends in exactly
 * one callback call.
 */
package vap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Decodes a base64 string into a Bitmap
 */
internal fun decodeBase64ImageAction(
    base64Data: String,
    tag: String,
    callback: (Bitmap?) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // Remove any "data:image/..." or "base64:" prefix if present
            val base64Image = if (base64Data.startsWith("data:image/")) {
                // For a data URL such as "data:image/png;base64,AAAA" this keeps "AAAA", the text
                // after the first comma. With no comma, indexOf gives -1 and the whole string is
                // kept.
                base64Data.substring(base64Data.indexOf(",") + 1)
            } else if (base64Data.startsWith("base64:")) {
                // Seven is the length of "base64:", so only the payload remains.
                base64Data.substring(7)
            } else {
                base64Data
            }

            val bytes = Base64.decode(base64Image, Base64.DEFAULT)
            // Returns null instead of throwing when the bytes are not a decodable image.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            GlobalScope.launch(Dispatchers.Main) {
                if (bitmap != null) {
                    Log.d("VapView", "Successfully decoded base64 image for tag: $tag")
                } else {
                    Log.e("VapView", "Failed to decode base64 image for tag: $tag")
                }
                callback(bitmap)
            }
        } catch (e: Exception) {
            Log.e("VapView", "Error decoding base64 image for tag '$tag': ${e.message}")
            // Failures also reach the callback on the main thread, as null.
            GlobalScope.launch(Dispatchers.Main) {
                callback(null)
            }
        }
    }
}
