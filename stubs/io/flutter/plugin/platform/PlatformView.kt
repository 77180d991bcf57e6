// Stand-in for Flutter's PlatformView: a native view shown inside the Flutter UI.
package io.flutter.plugin.platform

interface PlatformView {
    fun getView(): android.view.View?
    fun dispose()
}
