package app.transport.store

import android.content.ContentValues
import android.util.Base64
import app.transport.TransportContext
import app.transport.TransportEvent
import java.util.concurrent.Callable

/**
 * Keeps the events of each transport context in the SQLite event store [sqlite] (its
 * transport_contexts, events and event_metadata tables); work on it runs inside one critical section.
 */
class EventStore @JvmOverloads constructor(@JvmField val sqlite: R4.g_2 = R4.g_2(null, R4.g_2.Limits(200))) {
    private val lock = Any()

    fun <T> runCriticalSection(section: Callable<T>): T = synchronized(lock) { section.call() }

    /** Stores [event] under [context]'s row, adding that row the first time. */
    fun persist(context: TransportContext, event: TransportEvent) {
        synchronized(lock) {
            val db = sqlite.a()
            val contextId = contextId(context) ?: db.insertOrThrow("transport_contexts", null, ContentValues().apply {
                put("backend_name", context.backendName)
                put("priority", context.priority.ordinal)
                put("extras", context.extras?.let { Base64.encodeToString(it, Base64.DEFAULT) })
            })
            val eventId = db.insertOrThrow("events", null, ContentValues().apply {
                put("context_id", contextId)
                put("transport_name", event.transportName)
                put("payload", event.payload)
                put("timestamp_ms", event.eventMillis)
            })
            for ((name, value) in event.metadata) {
                db.insertOrThrow("event_metadata", null, ContentValues().apply {
                    put("event_id", eventId)
                    put("name", name)
                    put("value", value)
                })
            }
        }
    }

    private fun contextId(context: TransportContext): Long? =
        sqlite.contextId(sqlite.a(), context.backendName, context.priority.ordinal, context.extras)
}
