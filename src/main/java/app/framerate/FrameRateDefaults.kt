package app.framerate

import android.util.Range

object FrameRateDefaults {
    /** No target frame rate asked for. */
    @JvmField
    val FRAME_RATE_RANGE_UNSPECIFIED = Range(0, 0)
}
