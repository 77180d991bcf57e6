/*
 * Exposes a Flutter method channel that starts, stops and exports a log-capture child process held
 * in a LogCaptureService. The service is created when the plugin attaches to the engine and
 * dropped on detach, and every call made while it is absent is answered with a NO_SERVICE error.
 * Starting destroys any earlier process first, so a restart replaces the running capture rather
 * than adding a second one.
 */
package tester.logs

import app.task.LogCaptureService
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class LogCapturePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  lateinit var channel: MethodChannel
  var service: LogCaptureService? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    service = LogCaptureService(binding.applicationContext)
    channel = MethodChannel(binding.binaryMessenger, "yoo_live/tester_logs")
    channel.setMethodCallHandler(this)
  }

  /**
   * Destroy failures are swallowed so that detaching still clears both the process and the service
   * references.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    service?.process?.let {
      try {
        it.destroy()
      } catch (_: Exception) {}
    }
    service?.process = null
    service = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val svc = service
    if (svc == null) {
      result.error("NO_SERVICE", "LogCaptureService not initialized", null)
      return
    }
    val ctx = svc.context

    when (call.method) {
      "start" -> {
        // A missing email becomes an empty string, which is then stored as "(anonymous)".
        val email = call.argument<String>("email") ?: ""
        // Stop existing process if any
        try {
          svc.process?.destroy()
        } catch (_: Exception) {}
        svc.process = null

        svc.userEmail = if (email.isNotEmpty()) email else "(anonymous)"

        val logFile = File(ctx.cacheDir, "yoo_tester_log.txt")
        try {
          // exec returns once the process is spawned, so success here means the process started,
          // not that any log lines were written.
          svc.process = Runtime.getRuntime().exec(arrayOf(
            "", "", logFile.absolutePath,
            "", "3",
            "", "2048",
            "", ""
          ))
          Log.i("LogCapture", "Log capture started for user=${email}" + logFile.absolutePath)
          result.success(true)
        } catch (e: Exception) {
          Log.e("LogCapture", "Failed to start logcat: ${e.message}")
          result.error("START_FAILED", e.message, null)
        }
      }

      "stop" -> {
        try {
          svc.process?.destroy()
        } catch (_: Exception) {}
        svc.process = null
        result.success(true)
      }

      "snapshot" -> {
        // snapshot and export both return the same exportLogs result.
        result.success(svc.exportLogs())
      }

      "export" -> {
        result.success(svc.exportLogs())
      }

      else -> result.notImplemented()
    }
  }
}
