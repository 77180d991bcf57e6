// Stand-in for the Flutter engine: its messenger (dartExecutor), plugin registry and platform
// view registry. No Dart code runs: the example and the tests play the Dart side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewRegistry = PlatformViewRegistry()
    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext ?: context, dartExecutor, platformViewRegistry)
    )

    fun destroy() {
        plugins.removeAll()
    }
}
