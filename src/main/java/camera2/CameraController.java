package camera2;

import android.hardware.camera2.CameraDevice;
import android.util.Log;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A camera's controller state: its internal state, the last device error, the open device and the
 * capture sessions still closing. Java, so that the device field may be both checked and cleared.
 */
public class CameraController {
    public enum InternalState { INITIALIZED, CLOSING, PENDING_OPEN, OPENING, OPENED, RELEASING, REOPENING_QUIRK, REOPENING, CONFIGURED, RELEASED }

    public final Set<SessionEntry> pendingCloseSessions = new LinkedHashSet<>();
    public InternalState state = InternalState.INITIALIZED;
    public int deviceError;
    public CameraDevice cameraDevice;
    public final String cameraId;

    public CameraController(String cameraId) {
        this.cameraId = cameraId;
    }

    public void debugLog(String message, Throwable error) {
        Log.d("Camera2CameraImpl", "{Camera@" + cameraId + "} " + message, error);
    }
}
