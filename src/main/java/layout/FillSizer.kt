/*
 * Makes the content fill its FrameLayout parent by setting both dimensions to MATCH_PARENT
 * whatever the content size is. It records the container size for getSize, which returns (0, 0)
 * before the first applyLayout.
 */
package layout

import android.view.ViewGroup
import android.widget.FrameLayout

internal class FillSizer : LayoutSizer {
    var mWidth: Int = 0
    var mHeight: Int = 0

    override fun applyLayout(
        containerWidth: Int,
        containerHeight: Int,
        contentWidth: Int,
        contentHeight: Int,
        layoutParams: FrameLayout.LayoutParams,
    ): FrameLayout.LayoutParams {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        mWidth = containerWidth
        mHeight = containerHeight
        return layoutParams
    }

    override fun getSize(): Pair<Int, Int> {
        return Pair(mWidth, mHeight)
    }
}
