// Stand-in for WebRTC's audio track sink type; a track holds the sinks added to it.
package org.webrtc

interface AudioTrackSink
