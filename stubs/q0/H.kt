// Stand-in for the app-compat toolbar action bar: its toolbar wrapper and the window callback (handed in by the activity) it reports menu changes to.
package q0

import android.view.View
import u0.l_2

class H(@JvmField val e: Wrapper, @JvmField val f_2: WindowCallback) {
    /** The toolbar wrapper; [a] is the toolbar itself. */
    class Wrapper(@JvmField val a: Toolbar)

    class Toolbar {
        @JvmField
        var overflowShowing = false

        /** Whether the toolbar's overflow menu is showing. */
        fun o(): Boolean = overflowShowing
    }

    /** The window's panel callbacks, for app-compat menus. */
    interface WindowCallback {
        fun onPanelClosed(featureId: Int, menu: l_2?)

        fun onPreparePanel(featureId: Int, view: View?, menu: l_2?): Boolean

        fun onMenuOpened(featureId: Int, menu: l_2?): Boolean
    }
}
