// Stand-in for Flutter's PlatformViewRegistry: keeps the factories by view type, and creates a
// view as the Dart side's platform view widget would.
package io.flutter.plugin.platform

class PlatformViewRegistry {
    val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean {
        if (factories.containsKey(viewTypeId)) return false
        factories[viewTypeId] = factory
        return true
    }

    /** Dart side: creates the view of [viewTypeId] for [viewId]. */
    fun createView(context: android.content.Context, viewTypeId: String, viewId: Int, args: Any?): PlatformView? =
        factories[viewTypeId]?.create(context, viewId, args)
}
