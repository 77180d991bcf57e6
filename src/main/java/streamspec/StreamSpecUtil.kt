package streamspec

import android.util.Range
import android.util.Size
import camera2.UseCaseConfigSource
import cameracore.BoundUseCase
import cameraimpl.CameraInfoSource
import cameraimpl.ConfigFactory
import cameraimpl.UseCaseOptions

/** A use case's options from the extended (camera's) factory and from the core one. */
data class ConfigPair(val extended: Map<String, Any?>, val core: Map<String, Any?>)

object StreamSpecUtil {
    /** Each use case's config pair; a non-empty high-speed range is set on the core options. */
    @JvmStatic
    fun configsFor(
        useCases: List<*>,
        extended: ConfigFactory,
        core: UseCaseConfigSource,
        highSpeedFrameRate: Range<*>,
    ): Map<Any?, ConfigPair> = useCases.associateWith {
        val type = (it as BoundUseCase).captureType
        var coreOptions = core.optionsFor(type)
        if (highSpeedFrameRate.lower != highSpeedFrameRate.upper || highSpeedFrameRate.lower != 0) {
            coreOptions = coreOptions + (UseCaseOptions.highSpeedFrameRateOption to highSpeedFrameRate)
        }
        ConfigPair(extended.optionsFor(type), coreOptions)
    }

    /** A video capture use case asks for a video stream. */
    @JvmStatic
    fun hasSpecialUseCase(useCase: BoundUseCase): Boolean = useCase.captureType == BoundUseCase.VIDEO_CAPTURE
}

/** The size a config prefers: its target resolution, else the sensor's size. */
class SizeResolver(private val cameraInfo: CameraInfoSource, private val sensorSize: Size?) {
    fun resolve(config: UseCaseOptions): Size? =
        config.retrieve(UseCaseOptions.targetResolutionOption, null) as Size? ?: sensorSize
}
