// Stand-in for the flutter-webrtc plugin: only its audio processing controller, whose capture processors see each microphone frame.
package com.cloudwebrtc.webrtc

import com.cloudwebrtc.webrtc.audio.AudioProcessingController
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterWebRTCPlugin : FlutterPlugin {
    val audioProcessingController = AudioProcessingController()

    // No peer connections or channels are made here: the plugin is found through engine.plugins.
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) = Unit

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = Unit
}
