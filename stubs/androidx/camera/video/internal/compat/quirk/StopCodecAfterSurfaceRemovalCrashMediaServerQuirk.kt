// Stand-in for the camera library's quirk of devices whose media server crashes when a codec runs on after its input surface is gone.
package androidx.camera.video.internal.compat.quirk

import android.os.Build

class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
    companion object {
        /** Makers (lower case) whose media server has the fault. */
        private val makers = setOf("motorola")

        @JvmStatic
        fun load(): Boolean = Build.MANUFACTURER.lowercase() in makers && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
    }
}
