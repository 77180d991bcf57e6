package http

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

/** The SDK's shared HTTP client and the executor its calls run on. */
object HttpClients {
    @JvmField
    val client: OkHttpClient = OkHttpClient()

    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Called on each SDK request before it is built; the requests need nothing added here. */
    @JvmStatic
    fun prepare(builder: Request.Builder) {
    }
}
