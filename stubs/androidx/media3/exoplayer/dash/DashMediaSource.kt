// Stand-in for media3's DASH media source: its factory, built from a data source factory.
package androidx.media3.exoplayer.dash

import app.camera.MediaSourceFactory
import app.datasource.DataSourceFactory

class DashMediaSource {
    class Factory(dataSourceFactory: DataSourceFactory) : MediaSourceFactory(dataSourceFactory)
}
