package cameracore

import android.util.Size
import cameraimpl.CameraInfoSource
import cameraimpl.StreamSpecData
import cameraimpl.UseCaseOptions

/** A use case bound to a camera: its capture type, its config, and the stream spec once attached. */
class BoundUseCase(val captureType: Int, var currentConfig: UseCaseOptions) {
    var attachedStreamSpec: StreamSpecData? = null

    fun attachedResolution(): Size? = attachedStreamSpec?.resolution

    /** The core factory's options, then the extended ones, then the use case's own win. */
    fun mergeConfigs(cameraInfo: CameraInfoSource, extended: Map<String, Any?>, core: Map<String, Any?>): UseCaseOptions =
        currentConfig.with(core + extended + currentConfig.options)

    override fun toString() = "UseCase(type=$captureType)"

    companion object {
        const val PREVIEW = 1
        const val IMAGE_CAPTURE = 2
        const val VIDEO_CAPTURE = 3
    }
}
