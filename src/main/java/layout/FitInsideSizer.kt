/*
 * Sizes content to the largest box with the content's aspect ratio that fits inside the container,
 * centres it, and remembers that box for getSize.
 */
package layout

import android.view.Gravity
import android.widget.FrameLayout

internal class FitInsideSizer : LayoutSizer {
    var mWidth: Int = 0
    var mHeight: Int = 0

    override fun applyLayout(
        containerWidth: Int,
        containerHeight: Int,
        contentWidth: Int,
        contentHeight: Int,
        layoutParams: FrameLayout.LayoutParams,
    ): FrameLayout.LayoutParams {
        // Scale to fit inside the container, keeping the content's aspect ratio.
        val contentRatio = contentWidth.toFloat() / contentHeight
        // If the container's ratio is wider, height is the limit: a 1000x500 container (ratio 2)
        // with 16x9 content (ratio 1.78) gives 888x500. Otherwise width is the limit.
        val measuredSize = if (containerWidth.toFloat() / containerHeight > contentRatio) {
            Pair((contentRatio * containerHeight).toInt(), containerHeight)
        } else {
            Pair(containerWidth, (containerWidth / contentRatio).toInt())
        }
        val width = measuredSize.first
        val height = measuredSize.second
        // Only when both sides are non-positive, as with a zero-height container, are the params
        // and the stored size left unchanged.
        if (width <= 0 && height <= 0) {
            return layoutParams
        }
        mWidth = width
        mHeight = height
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    override fun getSize(): Pair<Int, Int> {
        return Pair(mWidth, mHeight)
    }
}
