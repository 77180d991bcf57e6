/*
 * Reports each rendered frame to Flutter with its index and the video info, which is flattened
 * into the same keys used by the config-ready event.
 */
package vap

import quavivio.decode.VideoInfo

internal fun videoRenderAction(config: VideoInfo?, frameIndex: Int, view: VapView) {
    val configMap = mutableMapOf<String, Any>()
    // When config is null, the map stays empty, so Flutter receives {} rather than null under
    // "config".
    config?.let { safeConfig ->
        configMap["width"] = safeConfig.width
        configMap["height"] = safeConfig.height
        configMap["fps"] = safeConfig.fps
        configMap["totalFrames"] = safeConfig.totalFrames
        configMap["videoHeight"] = safeConfig.videoHeight
        configMap["videoWidth"] = safeConfig.videoWidth
        configMap["isMix"] = safeConfig.isMix
        configMap["orien"] = safeConfig.orien
        configMap["alphaPointRect"] = mapOf(
            "x" to safeConfig.alphaPointRect.x,
            "y" to safeConfig.alphaPointRect.y,
            "w" to safeConfig.alphaPointRect.w,
            "h" to safeConfig.alphaPointRect.h
        )
        configMap["rgbPointRect"] = mapOf(
            "x" to safeConfig.rgbPointRect.x,
            "y" to safeConfig.rgbPointRect.y,
            "w" to safeConfig.rgbPointRect.w,
            "h" to safeConfig.rgbPointRect.h
        )
        // The version value is a fixed 2 and does not come from the video info.
        configMap["version"] = 2
    }
    // For example, frame 5 with no info is sent as frameIndex 5 and config {}.
    view.channel.invokeMethod("onVideoRender", mapOf("frameIndex" to frameIndex, "config" to configMap))
}
