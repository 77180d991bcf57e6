/*
 * Turns a Rect's width and height into a Size.
 */
package geometry

import android.graphics.Rect
import android.util.Size

object Rects {
    @JvmStatic
    fun sizeOf(rect: Rect): Size = Size(rect.width(), rect.height())
}
