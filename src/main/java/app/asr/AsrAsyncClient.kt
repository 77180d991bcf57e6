package app.asr

import java.util.concurrent.ExecutorService

/** The asynchronous ASR client; release stops its worker and marks it released. */
class AsrAsyncClient(@JvmField val worker: ExecutorService) {
    @Volatile
    @JvmField
    var released = false

    fun release() {
        released = true
        worker.shutdownNow()
    }
}
