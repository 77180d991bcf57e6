package app.task

import android.content.Context
import android.media.ImageWriter
import app.video.OutputConsumer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the tester log capture: the capture [process] writing into [logFile], the user the logs
 * belong to, and the export of what was captured.
 */
class LogCaptureService(val context: Context) {
    var process: Process? = null
    var userEmail: String? = null
    val running = AtomicBoolean(false)
    var imageWriter: ImageWriter? = null

    val logFile: File get() = File(context.cacheDir, LOG_FILE)

    /** The user line, then the captured log file's content (empty when nothing was captured). */
    fun exportLogs(): String {
        val body = logFile.takeIf { it.isFile }?.readText().orEmpty()
        return "User: ${userEmail ?: "(anonymous)"}\n$body"
    }

    /** Hands one log entry to [consumer] as a name and its value. */
    fun dispatchEntry(consumer: OutputConsumer, entry: Map.Entry<*, *>) {
        consumer.onOutput(entry.key, entry.value)
    }

    companion object {
        const val LOG_FILE = "yoo_tester_log.txt"
    }
}
