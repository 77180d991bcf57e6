// Stand-in for androidx.fragment (obfuscated): the fragment transition implementation; g gives a view's bounds on screen.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

class B0_2 {
    companion object {
        /** Sets rect to the view's bounds on screen; a null or detached view leaves rect as it is. */
        @JvmStatic
        fun g(view: View?, rect: Rect) {
            if (view == null || !view.isAttachedToWindow) return
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            rect.set(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
        }
    }
}
