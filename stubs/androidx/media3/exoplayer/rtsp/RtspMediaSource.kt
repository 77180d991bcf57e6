// Stand-in for media3's RTSP media source: its factory, which opens its own connections (no data source factory).
package androidx.media3.exoplayer.rtsp

import app.camera.MediaSourceFactory

class RtspMediaSource {
    class Factory : MediaSourceFactory(null)
}
