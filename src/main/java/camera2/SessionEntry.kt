package camera2

import android.hardware.camera2.CameraCaptureSession

/** A capture session waiting to close, as tracked in a controller's pending set. */
class SessionEntry(val session: CameraCaptureSession?)
