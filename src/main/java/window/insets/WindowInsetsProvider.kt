/*
 * Reads the current window's insets from the WindowManager and returns whatever u0_2.c produces
 * from them.
 */
package window.insets

import G1.u0_2
import android.content.Context
import android.view.WindowManager

object WindowInsetsProvider {
    fun getCurrentInsets(context: Context): u0_2 {
        val windowManager = context.getSystemService(WindowManager::class.java)
        val metrics = windowManager!!.currentWindowMetrics
        val insets = metrics.windowInsets
        return u0_2.c(insets, null)
    }
}
