package emoji

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract
import app.task.RunnableDispatcher
import com.google.firebase.messaging.v_2
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Loads the emoji font named by [request] from its font provider: load runs the fetch on
 * [executor] (RunnableDispatcher kind 21) and reports to the callback.
 */
class FontRequestWorker(context: Context, private val request: FontRequest) {
    @JvmField
    val context: Context = context.applicationContext
    @JvmField
    val lock = Any()
    @JvmField
    var callback: LoaderCallback? = null
    @JvmField
    var executor: Executor? = null
    private var ownExecutor: ExecutorService? = null

    interface LoaderCallback {
        /** [metadataRepo] is the loaded [v_2]. */
        fun onLoaded(metadataRepo: Any?)

        fun onFailed(error: Throwable)
    }

    fun load(loaderCallback: LoaderCallback) {
        synchronized(lock) {
            callback = loaderCallback
            val runner = executor ?: Executors.newSingleThreadExecutor().also {
                ownExecutor = it
                executor = it
            }
            runner.execute(RunnableDispatcher(this, 21))
        }
    }

    /** The one font the provider answers; a failed fetch or an empty answer throws. */
    fun fetchFonts(): FontsContract.FontInfo {
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (${result.statusCode})")
        }
        return result.fonts.singleOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Drops the callback and stops the executor this worker made itself. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
            ownExecutor?.shutdown()
            ownExecutor = null
            executor = null
        }
    }
}
