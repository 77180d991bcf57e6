package cameraimpl

/** One capture config of a request, by its id. */
class CaptureConfigEntry(private val requestId: Int) {
    fun id(): Int = requestId
}

/** Where a camera's state comes from: the camera by id. */
class StateSource(@JvmField val cameraId: String)
