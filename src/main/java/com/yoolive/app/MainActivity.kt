/*
 * Sets up the Flutter engine for the app. It adds three plugins by hand, then binds five method
 * channels on the engine's Dart executor, each to a handler built here.
 */
package com.yoolive.app

import app.camera.DispatchAdapter
import app.camera.FaceDetectHandler
import app.lanvelix.DeviceMethodHandler
import app.lanvelix.LanveLix
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import tester.logs.LogCapturePlugin
import vap.VapPlugin

/**
 * The app's start: adds the plugins as the plugin registrant would, then sets the activity's own
 * channels on the engine's messenger.
 */
class MainActivity : FlutterActivity() {
    val logTag = "YooLive"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Super runs first, so the base activity's own engine setup comes before the app's plugins
        // and channels.
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(VapPlugin())
        flutterEngine.plugins.add(LogCapturePlugin())
        flutterEngine.plugins.add(FlutterWebRTCPlugin())

        val messenger = flutterEngine.dartExecutor
        // One handler class serves three channels, told apart only by the number passed with the
        // activity.
        MethodChannel(messenger, SCREEN_CHANNEL).setMethodCallHandler(DeviceMethodHandler(this, 0))
        MethodChannel(messenger, DEVICE_CHANNEL).setMethodCallHandler(DeviceMethodHandler(this, 1))
        MethodChannel(messenger, AUDIO_ROUTE_CHANNEL).setMethodCallHandler(DeviceMethodHandler(this, 2))
        // This handler gets the application context, not the activity, along with the engine
        // itself.
        MethodChannel(messenger, MUSIC_MIXER_CHANNEL)
            .setMethodCallHandler(DispatchAdapter(0, LanveLix(applicationContext), flutterEngine))
        MethodChannel(messenger, FACE_PRESENCE_CHANNEL).setMethodCallHandler(FaceDetectHandler(0))
    }

    /**
     * Each name must match the channel name used on the Dart side, or calls on it reach no
     * handler.
     */
    companion object {
        const val SCREEN_CHANNEL = "yoo_live/screen"
        const val DEVICE_CHANNEL = "yoo_live/device"
        const val AUDIO_ROUTE_CHANNEL = "yoo_live/audio_route"
        const val MUSIC_MIXER_CHANNEL = "yoo_live/music_mixer"
        const val FACE_PRESENCE_CHANNEL = "yoo_live/face_presence"
    }
}
