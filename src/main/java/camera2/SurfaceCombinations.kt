package camera2

import android.util.Size
import cameraimpl.AttachedSurface
import cameraimpl.StreamSpecData
import cameraimpl.UseCaseOptions

/**
 * A camera's supported output sizes by format, and how many surfaces it can stream at once. A
 * suggestion gives each new config the largest supported size of its format that fits its
 * preferred size (the largest one when it has none), and keeps each attached surface's size.
 */
class SurfaceCombinations(private val sizesByFormat: Map<Int, List<Size>>, private val maxSurfaces: Int = 3) {
    fun supportedSizes(format: Int): List<Size> = sizesByFormat[format].orEmpty()

    fun suggestStreamSpecs(
        cameraMode: Int,
        attached: List<*>,
        newConfigs: Map<*, *>,
        cropSensor: Boolean,
        isVideo: Boolean,
    ): Pair<Map<Any?, StreamSpecData>, Map<Any?, StreamSpecData>> {
        require(attached.size + newConfigs.size <= maxSurfaces) {
            "No supported surface combination is found for camera mode $cameraMode"
        }
        val suggested = LinkedHashMap<Any?, StreamSpecData>()
        for ((config, preferred) in newConfigs) {
            val options = config as UseCaseOptions
            val sizes = supportedSizes(options.inputFormat).sortedByDescending { it.width.toLong() * it.height }
            require(sizes.isNotEmpty()) { "No supported size for format ${options.inputFormat}" }
            val want = preferred as Size?
            val size = if (want == null) sizes[0]
            else sizes.firstOrNull { it.width <= want.width && it.height <= want.height } ?: sizes.last()
            suggested[config] = StreamSpecData(size)
        }
        val kept = LinkedHashMap<Any?, StreamSpecData>()
        for (surface in attached) {
            val s = surface as AttachedSurface
            kept[s] = StreamSpecData(s.resolution, s.dynamicRange, s.implementationOptions)
        }
        return suggested to kept
    }
}
