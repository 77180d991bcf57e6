// Stand-in for Sentry's view hierarchy node: a view's bounds on screen, visibility and child nodes.
package io.sentry.android.replay.viewhierarchy

import android.view.View

class ViewHierarchyNode(
    @JvmField val x: Int,
    @JvmField val y: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val visible: Boolean,
) {
    @JvmField
    val children = ArrayList<ViewHierarchyNode>()

    companion object {
        @JvmStatic
        fun of(view: View): ViewHierarchyNode {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return ViewHierarchyNode(location[0], location[1], view.width, view.height, view.isShown)
        }
    }
}
