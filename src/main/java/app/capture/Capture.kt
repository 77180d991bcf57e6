package app.capture

import android.graphics.Bitmap
import android.net.Uri
import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** A captured picture; closing it frees its pixels. */
class CapturedImage(@JvmField val bitmap: Bitmap) : AutoCloseable {
    override fun close() = bitmap.recycle()
}

/** Where a capture was saved. */
class SavedImageOutput(@JvmField val savedUri: Uri?)

/** A cleanup step run once its owner is done. */
class CleanupTask(private val action: Runnable) {
    fun execute() = action.run()
}

/** Takes tasks while [executorService] runs; [lock] guards its shutdown. */
class LockedExecutor(@JvmField val executorService: ExecutorService) : Executor {
    @JvmField
    val lock = Any()

    override fun execute(command: Runnable) = synchronized(lock) { executorService.execute(command) }
}

/** The capture thread: its handler thread, if started, and the executor that feeds it. */
class CaptureThreadHost(@JvmField val handlerThread: HandlerThread?, @JvmField val executor: Executor)

/** Observes a capture pipeline's state; removed once the pipeline is done with it. */
class CaptureStateObserver(@JvmField val name: String)
