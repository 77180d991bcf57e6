package app.transport.decorating

import android.os.Build
import app.transport.TransportEvent

/** The default backend: it decorates each event with the device's model, maker and SDK level. */
class DefaultBackend {
    fun decorate(event: TransportEvent): TransportEvent = event.withMetadata(
        mapOf(
            "sdk-version" to Build.VERSION.SDK_INT.toString(),
            "model" to (Build.MODEL ?: ""),
            "manufacturer" to (Build.MANUFACTURER ?: ""),
        )
    )
}
