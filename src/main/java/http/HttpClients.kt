package http

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** The SDK's shared HTTP client and the executor its calls run on. */
object HttpClients {
    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Adds the headers every SDK request carries. */
    @JvmStatic
    fun prepare(builder: Request.Builder) {
        builder.header("Accept", "application/json")
    }
}
