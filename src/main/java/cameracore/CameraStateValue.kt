package cameracore

/** A camera state (CameraState.Type ordinal, 5 is CLOSED) and the error that led to it, if any. */
data class CameraStateValue(val type: Int, val error: Throwable?)
