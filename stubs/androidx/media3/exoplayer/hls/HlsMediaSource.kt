// Stand-in for media3's HLS media source: its factory, built from a data source factory.
package androidx.media3.exoplayer.hls

import app.camera.MediaSourceFactory
import app.datasource.DataSourceFactory

class HlsMediaSource {
    class Factory(dataSourceFactory: DataSourceFactory) : MediaSourceFactory(dataSourceFactory)
}
