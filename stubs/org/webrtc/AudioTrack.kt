// Stand-in for WebRTC's audio track: its id and the sinks added to it.
package org.webrtc

class AudioTrack(private val trackId: String) {
    @JvmField
    val sinks = LinkedHashSet<AudioTrackSink?>()

    fun id(): String = trackId

    fun addSink(sink: AudioTrackSink?) {
        sinks.add(sink)
    }

    fun removeSink(sink: AudioTrackSink?) {
        sinks.remove(sink)
    }
}
