package app.emoji

import app.async.FutureAdapter
import emoji.FontRequestWorker
import java.util.concurrent.ThreadPoolExecutor

/** Passes the font load's outcome to the app's callback, then shuts the loading executor down. */
class LoadCallback(private val callback: FutureAdapter, private val executor: ThreadPoolExecutor) : FontRequestWorker.LoaderCallback {
    override fun onLoaded(metadataRepo: Any?) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(error: Throwable) {
        try {
            callback.onFailure(error)
        } finally {
            executor.shutdown()
        }
    }
}
