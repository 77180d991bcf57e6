/*
 * Exposes the plugin to Flutter. It binds a "vap" method channel that answers only
 * getPlatformVersion, and it registers the factory that builds "vap_view" platform views.
 * Detaching from the engine removes the channel handler.
 */
package vap

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class VapPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Assigned in onAttachedToEngine, which must run before onDetachedFromEngine reads it.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vap")
    channel.setMethodCallHandler(this)
    // 注册平台视图工厂
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "vap_view",
      VapViewFactory(flutterPluginBinding.binaryMessenger)
    )
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      // For example, "Android 13" on a device running that release.
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      // Any other method name is reported back to Flutter as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
