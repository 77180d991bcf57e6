// Stand-in for Sentry's view hierarchy: the window's view tree captured for an event.
package io.sentry.protocol

import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode

class ViewHierarchy(@JvmField val renderingSystem: String, @JvmField val windows: List<ViewHierarchyNode>)
