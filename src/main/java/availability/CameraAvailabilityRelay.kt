package availability

import android.hardware.camera2.CameraManager

/** Relays camera availability events to [callback] on the relay's executor. */
class CameraAvailabilityRelay(@JvmField val callback: CameraManager.AvailabilityCallback)
