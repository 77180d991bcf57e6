// Stand-in for the camera library's device quirk list: the quirks that hold on this device, looked up by class.
package W0

import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk

class a_2(private val quirks: List<Any>) {
    fun <T> g(quirkClass: Class<T>): T? = quirks.firstOrNull { quirkClass.isInstance(it) }?.let { quirkClass.cast(it) }

    companion object {
        /** The quirks loaded for the device the app runs on. */
        @JvmField
        val a = a_2(listOfNotNull(if (LargeJpegImageQuirk.load()) LargeJpegImageQuirk() else null))
    }
}
