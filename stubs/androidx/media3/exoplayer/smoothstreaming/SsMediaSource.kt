// Stand-in for media3's SmoothStreaming media source: its factory, built from a data source factory.
package androidx.media3.exoplayer.smoothstreaming

import app.camera.MediaSourceFactory
import app.datasource.DataSourceFactory

class SsMediaSource {
    class Factory(dataSourceFactory: DataSourceFactory) : MediaSourceFactory(dataSourceFactory)
}
