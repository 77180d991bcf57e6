package app.session

import android.hardware.camera2.CameraCaptureSession

/** Wraps the session state callback that session events are forwarded to. */
class SessionStateCallbackWrapper(@JvmField val callback: CameraCaptureSession.StateCallback)
