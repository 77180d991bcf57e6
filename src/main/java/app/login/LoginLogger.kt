package app.login

import android.os.Bundle
import android.util.Log

/** Logs the login flow's events through [eventLogger]. */
class LoginLogger(@JvmField val eventLogger: EventLogger) {
    /** Keeps each event logged, by name with its parameters, in order. */
    class EventLogger {
        @JvmField
        val events = ArrayList<Pair<String, Bundle?>>()

        fun logEvent(parameters: Bundle?, name: String) {
            synchronized(events) { events.add(name to parameters) }
            Log.d("LoginLogger", "event $name $parameters")
        }
    }
}
