package app.transport.scheduling

import app.transport.store.EventStore
import java.util.Collections
import java.util.logging.Logger

/** Schedules events: the backend registry names each context's backend, and the store keeps them. */
class EventScheduler(@JvmField val guard: EventStore) {
    @JvmField
    val backendRegistry: MutableMap<String?, Any> = Collections.synchronizedMap(HashMap())

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
