// Stand-in for Sentry's screenshot strategy: builds the view hierarchy nodes that mask a captured screen.
package io.sentry.android.replay.screenshot

import android.view.View
import android.view.ViewGroup
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode

class PixelCopyStrategy {
    companion object {
        /** Adds the node of [view] to [nodes]. */
        @JvmStatic
        fun e(strategy: PixelCopyStrategy?, view: View?, nodes: MutableList<ViewHierarchyNode?>?) {
            nodes!!.add(ViewHierarchyNode.of(view!!))
        }

        /** Adds a node for each child of [view] under [parent]. */
        @JvmStatic
        fun b(strategy: PixelCopyStrategy?, view: View?, parent: ViewHierarchyNode?) {
            val group = view as? ViewGroup ?: return
            for (i in 0 until group.childCount) {
                parent!!.children.add(ViewHierarchyNode.of(group.getChildAt(i)))
            }
        }
    }
}
