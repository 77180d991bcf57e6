/*
 * Reads an image bundled under the Flutter assets folder on an IO coroutine, using the view's
 * Android context. The decoded Bitmap, or null on a decode failure or thrown error, is then
 * delivered to the callback on the main thread.
 */
package vap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Loads an image from Flutter Assets
 */
internal fun loadAssetImageAction(
    view: VapView,
    assetPath: String,
    tag: String,
    callback: (Bitmap?) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // The given path is relative to the Flutter assets folder, so "img/a.png" opens
            // "flutter_assets/img/a.png". A missing file throws here and ends in the catch below.
            val inputStream = view.hostView.context.assets.open("flutter_assets/$assetPath")
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            // The callback and logging run on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                if (bitmap != null) {
                    Log.d("VapView", "Successfully loaded asset image for tag: $tag from: $assetPath")
                } else {
                    Log.e("VapView", "Failed to decode asset image: $assetPath for tag: $tag")
                }
                callback(bitmap)
            }
        } catch (e: Exception) {
            Log.e("VapView", "Error loading asset image for tag '$tag': ${e.message}")
            GlobalScope.launch(Dispatchers.Main) {
                callback(null)
            }
        }
    }
}
