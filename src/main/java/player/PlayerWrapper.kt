package player

import audio.context.AudioContextAndroid
import audio.context.EventStreamHandler
import contexts.ContextHolder

/**
 * One player as its caller sees it: the playback rate and audio settings the player reads, and the
 * MediaPlayer's events reported to Dart through eventHandler (the caller's EventStreamHandler).
 */
class PlayerWrapper(
    val plugin: ContextHolder,
    val eventHandler: EventStreamHandler,
    var audioSettings: AudioContextAndroid,
) {
    var rate = 1.0f

    private fun send(event: String, vararg values: Pair<String, Any?>) =
        eventHandler.sendEvent(event, hashMapOf(*values))

    /** duration is null while unknown. */
    fun onPrepared(duration: Int?) {
        send("audio.onDuration", "value" to (duration ?: 0))
        send("audio.onPrepared", "value" to true)
    }

    fun onCompletion() = send("audio.onComplete")

    fun onSeekComplete() = send("audio.onSeekComplete")

    fun onBuffering(percent: Int) = send("audio.onBuffering", "value" to percent)

    /** The error is reported and counts as handled, so the player does not also report completion. */
    fun onError(what: Int, extra: Int): Boolean {
        send("audio.onError", "code" to what, "extra" to extra)
        return true
    }
}
