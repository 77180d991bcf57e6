package recording

/** One recording: its output options and the status events it has emitted, in order. */
class RecordingRecord(@JvmField val options: Any?) {
    @JvmField val events = ArrayList<StatusEvent>()
    @JvmField var finalizeCode: Int? = null
    /** A persistent recording keeps running when the recorder is set up with a new surface. */
    @JvmField var isPersistent = false

    /** notify false keeps the event without counting it as delivered. */
    fun emitEvent(event: StatusEvent, notify: Boolean) {
        if (notify) events.add(event)
    }
}

/** A recording's status: its options and the stats or code at that time. */
data class StatusEvent(val options: Any?, val stats: Any?)

/** The encoder callback a session reports to, for its recorder. */
class EncoderStateListener(@JvmField val recorder: VideoRecorder)
