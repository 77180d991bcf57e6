package camera2

import android.hardware.camera2.CameraManager

/** The camera availability callback callers register. */
typealias AvailabilityListener = CameraManager.AvailabilityCallback
