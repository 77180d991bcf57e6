package vap

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates a [VapView] for each "vap_view" platform view; the creation args are a map (or null).
 */
class VapViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(null) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        VapView(context!!, messenger, viewId, args as? Map<*, *>)
}
