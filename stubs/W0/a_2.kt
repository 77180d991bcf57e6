// Stand-in for the camera library's device quirk list: the quirks that hold on this device, looked up by class.
package W0

import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import quirks.QuirkRegistry

class a_2(quirks: List<Any>) : QuirkRegistry(quirks) {
    fun <T> g(quirkClass: Class<T>): T? = find(quirkClass)

    companion object {
        /** The quirks loaded for the device the app runs on. */
        @JvmField
        val a = a_2(listOfNotNull(if (LargeJpegImageQuirk.load()) LargeJpegImageQuirk() else null))
    }
}
