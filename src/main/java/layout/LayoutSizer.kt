package layout

import android.widget.FrameLayout

/**
 * Sizes content inside a container: [applyLayout] sets the layout params from both sizes and
 * [getSize] gives the size it chose.
 */
interface LayoutSizer {
    fun applyLayout(
        containerWidth: Int,
        containerHeight: Int,
        contentWidth: Int,
        contentHeight: Int,
        layoutParams: FrameLayout.LayoutParams,
    ): FrameLayout.LayoutParams

    fun getSize(): Pair<Int, Int>
}
