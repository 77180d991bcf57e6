package app.quirk

import android.os.Build
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import quirks.QuirkRegistry

/** The video quirks that apply to this device, looked up by class. */
object VideoQuirks {
    @JvmField
    val QUIRKS = Quirks(
        buildList {
            // Codecs from API 33 on may report a data space of their own when given the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(MediaCodecDefaultDataSpaceQuirk())
        }
    )

    class Quirks(all: List<Any>) : QuirkRegistry(all) {
        fun <T> get(type: Class<T>): T? = find(type)
    }
}
