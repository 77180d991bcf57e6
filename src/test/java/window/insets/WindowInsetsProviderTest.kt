/*
 * Checks that WindowInsetsProvider.getCurrentInsets wraps exactly the insets the platform reports
 * for a freshly set-up activity's current window metrics.
 */
package window.insets

import android.app.Activity
import android.view.WindowManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowInsetsProviderTest {
    @Test
    fun wrapsTheCurrentWindowInsets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // WindowManager.getCurrentWindowMetrics exists from API 30, so this test needs that SDK
        // level.
        val expected = activity.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets
        assertEquals(expected, WindowInsetsProvider.getCurrentInsets(activity).insets)
    }
}
