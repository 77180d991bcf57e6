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

    /** The events stored under [context], oldest first, with their metadata. */
    fun loadAll(context: TransportContext): List<TransportEvent> = synchronized(lock) {
        val contextId = contextId(context) ?: return emptyList()
        val db = sqlite.a()
        val events = ArrayList<TransportEvent>()
        db.rawQuery("SELECT _id, transport_name, payload, timestamp_ms FROM events WHERE context_id = ? ORDER BY _id", arrayOf(contextId.toString())).use { c ->
            while (c.moveToNext()) {
                val metadata = HashMap<String, String>()
                db.rawQuery("SELECT name, value FROM event_metadata WHERE event_id = ?", arrayOf(c.getLong(0).toString())).use { m ->
                    while (m.moveToNext()) metadata[m.getString(0)] = m.getString(1)
                }
                events.add(TransportEvent(c.getString(1), c.getBlob(2), c.getLong(3), metadata))
            }
        }
        events
    }

    private fun contextId(context: TransportContext): Long? {
        val extras = context.extras?.let { Base64.encodeToString(it, Base64.DEFAULT) }
        val args = listOfNotNull(context.backendName, context.priority.ordinal.toString(), extras).toTypedArray()
        val where = "backend_name = ? AND priority = ? AND " + (if (extras == null) "extras IS NULL" else "extras = ?")
        return sqlite.a().rawQuery("SELECT _id FROM transport_contexts WHERE $where", args).use { if (it.moveToFirst()) it.getLong(0) else null }
    }
}
