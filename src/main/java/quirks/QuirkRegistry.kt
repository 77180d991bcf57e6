package quirks

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk

/** The device quirks that hold on this device, looked up by class. */
open class QuirkRegistry(private val quirks: List<Any>) {
    fun <T> find(quirkClass: Class<T>): T? = quirks.firstOrNull { quirkClass.isInstance(it) }?.let { quirkClass.cast(it) }

    companion object {
        @JvmField
        val instance = QuirkRegistry(
            listOfNotNull(if (StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.load()) StopCodecAfterSurfaceRemovalCrashMediaServerQuirk() else null),
        )
    }
}
