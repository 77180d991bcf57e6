/*
 * Turns the decoder's video info into nested maps and sends them to Flutter as the
 * "onVideoConfigReady" event.
 */
package vap

import quavivio.decode.VideoInfo

internal fun videoConfigReadyAction(safeInfo: VideoInfo, view: VapView) {
    // A linked map keeps the keys in the order written. Both rectangles become maps with x, y, w
    // and h, and "version" is always 2.
    val config = linkedMapOf<String, Any>(
        "width" to safeInfo.width,
        "height" to safeInfo.height,
        "fps" to safeInfo.fps,
        "totalFrames" to safeInfo.totalFrames,
        "videoHeight" to safeInfo.videoHeight,
        "videoWidth" to safeInfo.videoWidth,
        "isMix" to safeInfo.isMix,
        "orien" to safeInfo.orien,
        "alphaPointRect" to mapOf(
            "x" to safeInfo.alphaPointRect.x,
            "y" to safeInfo.alphaPointRect.y,
            "w" to safeInfo.alphaPointRect.w,
            "h" to safeInfo.alphaPointRect.h
        ),
        "rgbPointRect" to mapOf(
            "x" to safeInfo.rgbPointRect.x,
            "y" to safeInfo.rgbPointRect.y,
            "w" to safeInfo.rgbPointRect.w,
            "h" to safeInfo.rgbPointRect.h
        ),
        "version" to 2
    )
    // The whole map is wrapped under the single key "config".
    view.channel.invokeMethod("onVideoConfigReady", mapOf("config" to config))
}
