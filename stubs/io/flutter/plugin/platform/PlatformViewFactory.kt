// Stand-in for Flutter's PlatformViewFactory: creates a PlatformView for a view id.
package io.flutter.plugin.platform

abstract class PlatformViewFactory(val createArgsCodec: Any?) {
    abstract fun create(context: android.content.Context?, viewId: Int, args: Any?): PlatformView
}
