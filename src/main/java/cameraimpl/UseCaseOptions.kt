package cameraimpl

import android.hardware.camera2.CameraCharacteristics
import android.graphics.Rect
import android.util.Range
import android.util.Size

/** A use case's config: its input format and its options by id. */
open class UseCaseOptions(val inputFormat: Int, val options: Map<String, Any?> = emptyMap()) {
    fun retrieve(option: String, default: Any?): Any? = if (options.containsKey(option)) options[option] else default

    /** The same config with other's options laid over these. */
    open fun with(other: Map<String, Any?>): UseCaseOptions = UseCaseOptions(inputFormat, options + other)

    companion object {
        const val targetFrameRateOption = "camerax.core.useCase.targetFrameRate"
        const val highSpeedFrameRateOption = "camerax.core.useCase.targetHighSpeedFrameRate"
        const val targetResolutionOption = "camerax.core.imageOutput.targetResolution"
    }
}

/** A preview's config; its stabilization mode 2 crops to the sensor. */
class PreviewOptions(inputFormat: Int, options: Map<String, Any?> = emptyMap()) : UseCaseOptions(inputFormat, options) {
    fun stabilizationMode(): Int = retrieve(STABILIZATION_MODE, 0) as Int

    override fun with(other: Map<String, Any?>): UseCaseOptions = PreviewOptions(inputFormat, options + other)

    companion object {
        const val STABILIZATION_MODE = "camerax.core.preview.stabilizationMode"
    }
}

/** The config the camera was set up with. */
class CameraSetup(private val options: Map<String, Any?> = emptyMap()) {
    fun retrieve(option: String, default: Any?): Any? = if (options.containsKey(option)) options[option] else default

    companion object {
        const val CONFIG_FACTORY_OPTION = "camerax.core.camera.useCaseConfigFactory"
    }
}

/** Options a factory adds to a use case's config. */
fun interface ConfigFactory {
    fun optionsFor(captureType: Int): Map<String, Any?>

    companion object {
        @JvmField val DEFAULT = ConfigFactory { emptyMap() }
    }
}

/** A stream spec: the resolution given to a surface, with its dynamic range. */
data class StreamSpecData(
    val resolution: Size,
    val dynamicRange: Int = 0,
    val implementationOptions: Map<String, Any?>? = null,
) {
    companion object {
        @JvmField val DEFAULT_RANGE = Range(0, 0)
    }
}

/** A surface's format class and size class among the camera's supported sizes (0 up to 1080p, 2 the largest, 1 between). */
data class SurfaceSpec(val format: Int, val sizeClass: Int) {
    companion object {
        @JvmStatic
        fun transform(cameraMode: Int, imageFormat: Int, size: Size, supported: List<Size>): SurfaceSpec {
            val area = size.width.toLong() * size.height
            val max = supported.maxOfOrNull { it.width.toLong() * it.height } ?: area
            val sizeClass = when {
                area <= 1920L * 1080 -> 0
                area >= max -> 2
                else -> 1
            }
            return SurfaceSpec(imageFormat, sizeClass)
        }
    }
}

/** A surface already attached, described for the combination check. */
data class AttachedSurface(
    val surfaceSpec: SurfaceSpec,
    val format: Int,
    val resolution: Size,
    val dynamicRange: Int,
    val captureTypes: List<Int>,
    val implementationOptions: Map<String, Any?>?,
    val targetFrameRate: Range<*>?,
    val highSpeedFrameRate: Range<*>,
)

/** A camera's id and characteristics, as the stream spec suggestion reads them. */
class CameraInfoSource(private val id: String, private val characteristics: CameraCharacteristics?) {
    fun cameraId(): String = id

    /** Throws NullPointerException when the active array size is unknown. */
    fun sensorRect(): Rect = characteristics!!.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!
}
