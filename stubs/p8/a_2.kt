// Stand-in for the WebRTC plugin's local audio track: sinks added and removed, and the track id.
package p8

import org.webrtc.AudioTrackSink

interface a_2 {
    fun f(sink: AudioTrackSink)

    fun j(sink: AudioTrackSink?)

    fun id(): String
}
