/*
 * Serves Flutter method-channel calls for one activity, with each handler instance bound to one
 * group of methods by its kind value. Screenshot capture renders the window into an ARGB bitmap,
 * writes it as a PNG in the cache directory and replies with the file path. On API 26 and later
 * this goes through PixelCopy on a fresh HandlerThread, and PixelCopyCallback sends the reply and
 * ends that thread. Older versions draw the decor view in place. The other groups read device
 * facts (memory tier, emulator guess, hardware video encoders) and switch Bluetooth SCO audio, and
 * each reports failure through its Result rather than throwing.
 */
package app.lanvelix

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaCodecList
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.WindowManager
import app.task.RunnableDispatcher
import com.yoolive.app.MainActivity
import io.flutter.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream

/**
 * Writes the PixelCopy result to a PNG in the cache directory and reports
 * its path.
 */
private class PixelCopyCallback(
    private val handlerThread: HandlerThread,
    private val activity: MainActivity,
    private val bitmap: Bitmap,
    private val result: MethodChannel.Result
) : PixelCopy.OnPixelCopyFinishedListener {
    /**
     * Runs on the looper of the HandlerThread passed to PixelCopy.request, so the file write and
     * the reply to Flutter both happen off the main thread.
     */
    override fun onPixelCopyFinished(copyResult: Int) {
        // The thread exists only for this one callback, so it is stopped first, on both the
        // success and the failure path; quitSafely lets this running callback finish.
        handlerThread.quitSafely()
        if (copyResult == PixelCopy.SUCCESS) {
            try {
                // The current time in milliseconds makes the file name unique per capture, and the
                // file lands in the app's private cache directory.
                val file = File(activity.cacheDir, "screenshot-${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                }
                // Recycling frees the pixel memory once the PNG is on disk; the bitmap is not
                // touched again.
                bitmap.recycle()
                Log.i(activity.logTag, "captureScreenshotToFile success: ${file.absolutePath}")
                result.success(file.absolutePath)
            } catch (e: Exception) {
                Log.e(activity.logTag, "captureScreenshotToFile: ${e.message}")
                // An I/O failure while creating or compressing the file is reported as
                // WRITE_FAILED, separate from a failed copy.
                result.error("WRITE_FAILED", e.message, null)
            }
        } else {
            Log.e(activity.logTag, "captureScreenshotToFile: PixelCopy failed with result=$copyResult")
            // copyResult holds one of PixelCopy's error constants, passed through as a number in
            // the message.
            result.error(
                "PIXELCOPY_FAILED",
                "PixelCopy failed with result=$copyResult",
                null
            )
        }
    }
}

/**
 * Method channel handler for the activity: [kind] 0 handles screen capture and
 * screen protection, 1 reports device capabilities, any other value handles
 * Bluetooth audio routing.
 */
class DeviceMethodHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : MethodChannel.MethodCallHandler {

    /**
     * Dispatch first on kind, fixed when the handler is created, then on the method name, so the
     * same method name can mean different things in different groups.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> when (call.method) {
                "captureScreenshot" -> {
                    try {
                        val decorView = activity.window.decorView
                        val width = decorView.width
                        val height = decorView.height
                        // A decor view that has not been laid out yet has zero size, and
                        // Bitmap.createBitmap rejects zero dimensions, so this is answered before
                        // any allocation.
                        if (width == 0 || height == 0) {
                            result.error("EMPTY_VIEW", "Decor view has zero dimensions", null)
                            return
                        }
                        // ARGB_8888 uses 4 bytes per pixel; a 1080x2400 window needs 1080*2400*4 =
                        // 10,368,000 bytes.
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        // PixelCopy.request with a Window argument exists only from API 26.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val location = IntArray(2)
                            decorView.getLocationInWindow(location)
                            // The rectangle is in window coordinates; a decor view at (0,0) that
                            // is 1080x2400 gives Rect(0, 0, 1080, 2400).
                            val captureRect = Rect(
                                location[0],
                                location[1],
                                location[0] + width,
                                location[1] + height
                            )
                            // A new thread per capture gives the callback its own looper;
                            // PixelCopyCallback quits it once the copy finishes.
                            val handlerThread = HandlerThread("YooPixelCopy").apply { start() }
                            // PixelCopyCallback answers the result later on the new thread. This
                            // branch returns without answering, unless the request throws: the
                            // thread is then quit and the outer catch answers.
                            try {
                                PixelCopy.request(
                                    activity.window,
                                    captureRect,
                                    bitmap,
                                    PixelCopyCallback(handlerThread, activity, bitmap, result),
                                    Handler(handlerThread.looper)
                                )
                            } catch (e: Exception) {
                                handlerThread.quitSafely()
                                throw e
                            }
                        } else {
                            try {
                                // Draws the view hierarchy straight into the bitmap on the calling
                                // thread, so this branch replies before returning.
                                decorView.draw(Canvas(bitmap))
                                val file = File(activity.cacheDir, "screenshot-${System.currentTimeMillis()}.png")
                                FileOutputStream(file).use { out ->
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                                }
                                bitmap.recycle()
                                result.success(file.absolutePath)
                            } catch (e: Exception) {
                                // Draw and write errors are caught here as WRITE_FAILED, so the
                                // outer UNKNOWN covers only the bitmap, rectangle, thread and
                                // PixelCopy request steps.
                                result.error("WRITE_FAILED", e.message, null)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(activity.logTag, "captureScreenshotToFile: ${e.message}")
                        result.error("UNKNOWN", e.message, null)
                    }
                }
                "enableProtection" -> {
                    // FLAG_SECURE makes the system treat the window as secure, blocking
                    // screenshots and screen recording of it; clearing the flag below lifts that
                    // again.
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    result.success(true)
                }
                "disableProtection" -> {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    result.success(true)
                }
                else -> result.notImplemented()
            }

            1 -> when (call.method) {
                "getDeviceTier" -> result.success(computeDeviceTier())
                "isEmulator" -> result.success(isEmulator())
                "probeEncoders" -> {
                    // All four flags start false and stay false if the codec list throws, so a
                    // reply is still sent, with preferred set to h264.
                    var h265 = false; var vp9 = false; var av1 = false; var h264 = false
                    try {
                        // Count only hardware encoders; the software fallbacks
                        // (OMX.google.*, c2.android.*) are skipped.
                        val list = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                        for (info in list.codecInfos) {
                            if (!info.isEncoder) continue
                            // isHardwareAccelerated exists from API 29; before that, hardware is
                            // guessed from the codec name.
                            val isHardware = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                info.isHardwareAccelerated
                            } else {
                                val name = info.name.lowercase()
                                // For example "OMX.google.h264.encoder" lowercases to contain
                                // "omx.google" and is skipped, while "c2.qti.avc.encoder" counts
                                // as hardware.
                                !name.contains("omx.google") && !name.contains("c2.android")
                            }
                            if (!isHardware) continue
                            for (mime in info.supportedTypes) {
                                // MIME types are compared in lower case so casing in codec
                                // declarations does not matter.
                                when (mime.lowercase()) {
                                    "video/hevc" -> h265 = true
                                    "video/x-vnd.on2.vp9" -> vp9 = true
                                    "video/av01" -> av1 = true
                                    "video/avc" -> h264 = true
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        Log.w(activity.logTag, "probeVideoEncoders failed: ${t.message}")
                    }
                    // preferred is h265 whenever a hardware HEVC encoder was found; otherwise it
                    // is h264, even when h264 itself is false.
                    result.success(mapOf(
                        "h264" to h264, "h265" to h265,
                        "vp9" to vp9, "av1" to av1,
                        "preferred" to if (h265) "h265" else "h264"
                    ))
                }
                "prewarmEncoder" -> {
                    // The encoder warm-up runs on its own background thread.
                    Thread(RunnableDispatcher(activity, 13)).start()
                    // The reply does not wait for the warm-up thread; true only means the thread
                    // was started.
                    result.success(true)
                }
                else -> result.notImplemented()
            }

            else -> {
                // The safe cast yields null instead of throwing if the service is missing or of
                // another type, and that case is answered as NO_AM for every method in this group.
                val am = activity.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                if (am == null) {
                    result.error("NO_AM", "AudioManager unavailable", null)
                    return
                }
                when (call.method) {
                    "startBluetoothSco" -> {
                        try {
                            // Only request SCO when it is not on yet, but always
                            // set it on.
                            if (!am.isBluetoothScoOn) {
                                am.startBluetoothSco()
                            }
                            am.isBluetoothScoOn = true
                            // Reading the flag back after setting it logs whether the setter
                            // actually took effect.
                            Log.i(activity.logTag, "BT SCO started, scoOn=${am.isBluetoothScoOn}")
                            result.success(true)
                        } catch (e: Exception) {
                            Log.w(activity.logTag, "startBluetoothSco failed: ${e.message}")
                            // Failures are reported as success(false), not as a channel error, so
                            // the Dart side always receives a boolean.
                            result.success(false)
                        }
                    }
                    "stopBluetoothSco" -> {
                        try {
                            // Stopping reverses the start order: the SCO flag is cleared before
                            // the SCO link is stopped.
                            am.isBluetoothScoOn = false
                            am.stopBluetoothSco()
                            result.success(true)
                        } catch (e: Exception) {
                            Log.w(activity.logTag, "stopBluetoothSco failed: ${e.message}")
                            result.success(false)
                        }
                    }
                    "isBluetoothHeadsetConnected" -> {
                        // True when a Bluetooth SCO or A2DP output device is attached.
                        val connected = try {
                            am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                                .any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                       it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                        } catch (e: Exception) {
                            // Any exception while listing devices counts as no headset.
                            Log.w(activity.logTag, "isBluetoothHeadsetConnected failed: ${e.message}")
                            false
                        }
                        result.success(connected)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    private fun isEmulator(): Boolean {
        // Heuristic emulator detection from the Build properties.
        val fingerprint = Build.FINGERPRINT
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val device = Build.DEVICE
        val product = Build.PRODUCT
        val hardware = Build.HARDWARE
        // Any single match returns true. && binds tighter than ||, so the brand and device test is
        // true only when both contain "generic".
        return fingerprint.contains("generic") ||
            fingerprint.contains("unknown") ||
            model.startsWith("google_sdk") ||
            model.startsWith("Emulator") ||
            model.startsWith("Android SDK built for") ||
            manufacturer.startsWith("Genymotion") ||
            brand.contains("generic") && device.contains("generic") ||
            product == "google_sdk" ||
            product == "sdk_gphone64_x86_64" ||
            product.startsWith("sdk_gphone") ||
            hardware == "goldfish" ||
            hardware == "ranchu"
    }

    private fun computeDeviceTier(): Map<String, Any?> {
        val ctx = activity.applicationContext
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // totalMem stays 0 when there is no ActivityManager or the query throws; the tier rules
        // below then skip the memory checks.
        var totalMem = 0L
        try {
            val info = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(info)
            totalMem = info.totalMem
        } catch (t: Throwable) {
            Log.w(activity.logTag, "computeDeviceTier: MemoryInfo failed: ${t.message}")
        }
        // Converts bytes to GiB, e.g. 4,294,967,296 bytes gives 4.0; unknown memory stays 0.0.
        val totalMemGb = if (totalMem > 0L) totalMem.toDouble() / (1024.0 * 1024.0 * 1024.0) else 0.0
        // Falls back to 4 cores if the count cannot be read.
        val cores = try { Runtime.getRuntime().availableProcessors() } catch (t: Throwable) { 4 }
        val supportedAbis = try { Build.SUPPORTED_ABIS } catch (t: Throwable) { emptyArray<String>() }
        val primaryAbi = supportedAbis.firstOrNull().orEmpty()
        // "armeabi" also matches "armeabi-v7a"; x86 is compared exactly, so "x86_64" and
        // "arm64-v8a" count as 64-bit. An empty ABI list gives "" and false.
        val is32Bit = primaryAbi.contains("armeabi") || primaryAbi == "x86"

        // The first matching rule wins. For example, 6.0 GB on arm64-v8a with API 33 and 8 cores
        // gives HIGH, the same with 2 cores gives MID, and 4.0 GB gives MID.
        val tier = when {
            totalMemGb > 0.0 && totalMemGb < 3.0 -> "LOW"
            is32Bit -> "LOW"
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> "LOW" // pre-API-26
            totalMemGb > 0.0 && totalMemGb < 5.0 -> "MID"
            cores < 4 -> "MID"
            else -> "HIGH"
        }

        // Every value is a String, Long, Double, Int or Boolean, which Flutter's standard message
        // codec can carry.
        return mapOf(
            "tier" to tier,
            "totalMemBytes" to totalMem,
            "totalMemGb" to totalMemGb,
            "cores" to cores,
            "primaryAbi" to primaryAbi,
            "is32Bit" to is32Bit,
            "sdkInt" to Build.VERSION.SDK_INT,
            "model" to (Build.MODEL ?: ""),
            "manufacturer" to (Build.MANUFACTURER ?: ""),
        )
    }
}
