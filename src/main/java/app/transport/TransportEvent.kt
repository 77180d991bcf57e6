package app.transport

/** One event to send through a transport backend: its name, payload, time and metadata. */
class TransportEvent(
    @JvmField val transportName: String,
    @JvmField val payload: ByteArray,
    @JvmField val eventMillis: Long,
    @JvmField val metadata: Map<String, String> = emptyMap(),
) {
    fun withMetadata(extra: Map<String, String>) = TransportEvent(transportName, payload, eventMillis, metadata + extra)
}
