package app.camera

import app.event.Event

/** Receives events in the order they come and keeps them until taken. */
class EventReceiver {
    @JvmField
    val received = ArrayList<Event?>()

    fun onEvent(event: Event?) {
        synchronized(received) { received.add(event) }
    }
}
