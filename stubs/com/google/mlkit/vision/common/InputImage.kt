// Stand-in for ML Kit's InputImage: an image's size, rotation and luma (brightness) per pixel.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    private val lumaAt: (x: Int, y: Int) -> Int,
) {
    /** Brightness 0..255 of the pixel at ([x], [y]). */
    fun luma(x: Int, y: Int): Int = lumaAt(x, y)

    companion object {
        const val IMAGE_FORMAT_NV21 = 17

        private fun checkRotation(rotation: Int) =
            require(rotation in intArrayOf(0, 90, 180, 270)) { "Invalid rotation: only 0, 90, 180 or 270 is supported" }

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            checkRotation(rotationDegrees)
            val w = bitmap.width
            val pixels = IntArray(w * bitmap.height).also { bitmap.getPixels(it, 0, w, 0, 0, w, bitmap.height) }
            return InputImage(w, bitmap.height, rotationDegrees) { x, y ->
                val c = pixels[y * w + x]
                ((c shr 16 and 0xff) * 299 + (c shr 8 and 0xff) * 587 + (c and 0xff) * 114) / 1000
            }
        }

        /** NV21 only: the Y plane (the first width*height bytes) is the luma. */
        @JvmStatic
        fun fromByteArray(bytes: ByteArray, width: Int, height: Int, rotationDegrees: Int, format: Int): InputImage {
            checkRotation(rotationDegrees)
            require(format == IMAGE_FORMAT_NV21) { "Only NV21 is supported" }
            require(width > 0 && height > 0 && bytes.size >= width * height * 3 / 2) { "Buffer too small for ${width}x$height" }
            return InputImage(width, height, rotationDegrees) { x, y -> bytes[y * width + x].toInt() and 0xff }
        }
    }
}
