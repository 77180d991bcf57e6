// Stand-in for the camera library's quirk of devices whose JPEG buffers carry data past the end-of-image marker.
package androidx.camera.core.internal.compat.quirk

import android.os.Build
import java.util.Locale

class LargeJpegImageQuirk {
    companion object {
        /** Samsung models (upper case) that pad their JPEG output. */
        @JvmField
        val a: Set<String> = setOf("SM-A520F", "SM-A530F", "SM-G930F", "SM-N950F")

        /** Vivo models (upper case) that pad their JPEG output. */
        private val vivo: Set<String> = setOf("VIVO 1610", "VIVO 1718")

        @JvmStatic
        fun e(): Boolean = "vivo".equals(Build.BRAND, ignoreCase = true) && Build.MODEL.uppercase(Locale.US) in vivo

        @JvmStatic
        fun load(): Boolean =
            "Samsung".equals(Build.BRAND, ignoreCase = true) && Build.MODEL.uppercase(Locale.US) in a || e()
    }
}
