package app.playback

import android.os.SystemClock
import app.mediaformat.TrackFormat
import app.mediaformat.VideoDimensions

/** Hands the video renderer's events to the player [listener] (DispatchTask 10 to 12). */
class VideoEventDispatcher(@JvmField val listener: PlayerListener)

/** The player's listener for its renderers: it updates [engine]. */
class PlayerListener(@JvmField val engine: PlaybackEngine)

/** The player's state that video events change, its listeners and its analytics. */
class PlaybackEngine {
    @JvmField var videoSize: VideoDimensions? = null
    @JvmField var videoFormat: TrackFormat? = null
    @JvmField val listenerSet = EventListeners()
    @JvmField val analytics = Analytics()
}

/** The player's listeners; each gets every event with its code. */
class EventListeners {
    @JvmField
    val listeners = java.util.concurrent.CopyOnWriteArrayList<(Int, Any?) -> Unit>()

    fun sendEvent(code: Int, event: Any?) = listeners.forEach { it(code, event) }
}

/** When an event happened, and in which media period (null when nothing plays). */
class EventTime(@JvmField val realtimeMs: Long, @JvmField val periodId: Any?)

/** Which media period is playing. */
class PeriodTracker {
    @JvmField var playingPeriod: Any? = null
}

/** Collects the analytics events with their time and code, and hands them to [listenerSet]. */
class Analytics {
    @JvmField val periodTracker = PeriodTracker()
    @JvmField val listenerSet = EventListeners()
    @JvmField val events = ArrayList<Triple<EventTime, Int, Any?>>()

    fun currentEventTime(): EventTime = eventTimeFor(periodTracker.playingPeriod)

    fun eventTimeFor(period: Any?): EventTime = EventTime(SystemClock.elapsedRealtime(), period)

    fun dispatch(eventTime: EventTime, code: Int, event: Any?) {
        synchronized(events) { events.add(Triple(eventTime, code, event)) }
        listenerSet.sendEvent(code, event)
    }
}
