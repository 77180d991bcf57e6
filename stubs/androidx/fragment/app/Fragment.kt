// Stand-in for androidx.fragment.app.Fragment: only the enter shared-element callback is kept.
package androidx.fragment.app

import android.app.SharedElementCallback

open class Fragment {
    @JvmField
    var enterTransitionCallback: SharedElementCallback? = null

    fun getEnterTransitionCallback(): SharedElementCallback? = enterTransitionCallback
}
