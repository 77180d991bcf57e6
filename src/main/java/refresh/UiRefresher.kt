package refresh

import android.view.View

/** Redraws [view] (kind 8). */
class UiRefresher(@JvmField val view: View) {
    fun refresh() = view.invalidate()
}
