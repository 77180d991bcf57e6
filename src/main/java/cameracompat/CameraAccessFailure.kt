package cameracompat

import android.hardware.camera2.CameraAccessException

/** A CameraAccessException carried on, with its reason. */
class CameraAccessFailure(cause: CameraAccessException) : RuntimeException(cause.message, cause) {
    val reason: Int = cause.reason
}
