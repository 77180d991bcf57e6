package app.recorder.config

import android.util.Range
import android.util.Size

/** Scales a base bitrate to another size and frame rate, then clamps it into the allowed range. */
object BitrateScaler {
    @JvmStatic
    fun scale(baseBitrate: Int, baseFps: Int, fps: Int, baseSize: Size, size: Size, allowed: Range<Int>): Int {
        val scaled = baseBitrate.toDouble() * fps / baseFps * size.width * size.height / (baseSize.width * baseSize.height)
        return allowed.clamp(scaled.toInt())
    }
}
