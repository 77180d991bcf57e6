/*
 * Checks the three SizerFactory layouts by applying each one to a container size and a content
 * size. FILL matches the parent, FIT_INSIDE scales the content to fit within the container, and
 * FIT_OUTSIDE scales it to cover the container. An empty container leaves the given params
 * untouched.
 */
package layout

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SizerFactoryTest {
    private fun apply(factory: SizerFactory, cw: Int, ch: Int, w: Int, h: Int): Pair<LayoutSizer, FrameLayout.LayoutParams> {
        val sizer = factory() as LayoutSizer
        return sizer to sizer.applyLayout(cw, ch, w, h, FrameLayout.LayoutParams(1, 1))
    }

    @Test
    fun fillMatchesTheContainer() {
        val (sizer, params) = apply(SizerFactory.FILL, 300, 200, 10, 10)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height)
        assertEquals(Pair(300, 200), sizer.getSize())
    }

    @Test
    fun fitInsideKeepsTheRatioWithinTheContainer() {
        val (wide, params) = apply(SizerFactory.FIT_INSIDE, 1000, 500, 1600, 900)
        // The scale is min(1000/1600, 500/900) ≈ 0.556, so 1600x900 becomes 888x500 after
        // truncation. In a 500x1000 container the scale is 500/1600, giving 500x281.
        assertEquals(Pair(888, 500), wide.getSize())
        assertEquals(Gravity.CENTER, params.gravity)
        assertEquals(Pair(500, 281), apply(SizerFactory.FIT_INSIDE, 500, 1000, 1600, 900).first.getSize())
    }

    @Test
    fun fitOutsideCoversTheContainer() {
        val (wide, params) = apply(SizerFactory.FIT_OUTSIDE, 1000, 500, 1600, 1000)
        // The scale is max(1000/1600, 500/1000) = 0.625, giving 1000x625. In a 500x1000 container
        // the larger ratio is 1, leaving 1600x1000.
        assertEquals(Pair(1000, 625), wide.getSize())
        assertEquals(625, params.height)
        assertEquals(Pair(1600, 1000), apply(SizerFactory.FIT_OUTSIDE, 500, 1000, 1600, 1000).first.getSize())
    }

    @Test
    fun emptyContainerLeavesTheParamsAlone() {
        for (factory in listOf(SizerFactory.FIT_INSIDE, SizerFactory.FIT_OUTSIDE)) {
            val (sizer, params) = apply(factory, 0, 0, 16, 9)
            assertEquals(Pair(0, 0), sizer.getSize())
            assertTrue(params.width == 1 && params.height == 1)
        }
    }
}
