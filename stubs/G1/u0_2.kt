// Stand-in for AndroidX core's WindowInsetsCompat: wraps the platform window insets.
package G1

import android.view.View
import android.view.WindowInsets

class u0_2(@JvmField val insets: WindowInsets) {
    companion object {
        /** Wraps [insets]; [view] would supply the root view's insets, which the platform ones already hold. */
        @JvmStatic
        fun c(insets: WindowInsets, view: View?): u0_2 = u0_2(insets)
    }
}
