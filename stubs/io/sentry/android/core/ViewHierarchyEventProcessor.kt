// Stand-in for Sentry's view hierarchy processor: captures a view tree on the main thread for a waiting event.
package io.sentry.android.core

import android.view.View
import android.view.ViewGroup
import io.sentry.ILogger
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.protocol.ViewHierarchy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class ViewHierarchyEventProcessor {
    companion object {
        /** Stores the tree under [view] in [out] and releases [latch]; a failure is logged and leaves the latch. */
        @JvmStatic
        fun a(out: AtomicReference<ViewHierarchy?>?, view: View?, exporters: List<Nothing>?, latch: CountDownLatch?, logger: ILogger?) {
            try {
                out!!.set(ViewHierarchy("android_view_system", listOf(node(view!!))))
                latch!!.countDown()
            } catch (t: Throwable) {
                logger?.log("Failed to process view hierarchy.", t)
            }
        }

        private fun node(view: View): ViewHierarchyNode = ViewHierarchyNode.of(view).also { n ->
            if (view is ViewGroup) for (i in 0 until view.childCount) n.children.add(node(view.getChildAt(i)))
        }
    }
}
