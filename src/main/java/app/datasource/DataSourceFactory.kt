package app.datasource

import java.io.InputStream

/** Opens the media at a URI for reading. */
fun interface DataSourceFactory {
    fun open(uri: String): InputStream
}
