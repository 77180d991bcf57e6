package app.transport.store

import app.transport.TransportContext
import app.transport.TransportEvent
import java.util.concurrent.Callable

/** Keeps the events of each transport context; work on it runs inside one critical section. */
class EventStore {
    private val lock = Any()
    private val events = LinkedHashMap<TransportContext, MutableList<TransportEvent>>()

    fun <T> runCriticalSection(section: Callable<T>): T = synchronized(lock) { section.call() }

    fun persist(context: TransportContext, event: TransportEvent) {
        synchronized(lock) { events.getOrPut(context) { ArrayList() }.add(event) }
    }

    fun loadAll(context: TransportContext): List<TransportEvent> = synchronized(lock) { ArrayList(events[context].orEmpty()) }
}
