/*
 * Sizes content to the smallest box with the content's aspect ratio that covers the container,
 * centres it so the overflow is split, and remembers the box for getSize.
 */
package layout

import android.view.Gravity
import android.widget.FrameLayout

internal class FitOutsideSizer : LayoutSizer {
    var mWidth: Int = 0
    var mHeight: Int = 0

    override fun applyLayout(
        containerWidth: Int,
        containerHeight: Int,
        contentWidth: Int,
        contentHeight: Int,
        layoutParams: FrameLayout.LayoutParams,
    ): FrameLayout.LayoutParams {
        // Scale to cover the container, keeping the content's aspect ratio.
        val contentRatio = contentWidth.toFloat() / contentHeight
        // A wider container makes width the limit: a 1000x500 container with 16x9 content gives
        // 1000x562, overflowing vertically. Otherwise height is the limit.
        val measuredSize = if (containerWidth.toFloat() / containerHeight > contentRatio) {
            Pair(containerWidth, (containerWidth / contentRatio).toInt())
        } else {
            Pair((contentRatio * containerHeight).toInt(), containerHeight)
        }
        val width = measuredSize.first
        val height = measuredSize.second
        // A 0x0 container gives 0x0 here, which leaves the params and the stored size unchanged.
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
