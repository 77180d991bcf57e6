// Stand-in for the Sud game SDK's file log: keeps each line in memory in the order written.
package tech.sud.logger

import java.io.PrintWriter
import java.io.StringWriter

object LogUtils {
    /** Every line written, as "level/tag: message". */
    @JvmField
    val lines = ArrayList<String>()

    @JvmStatic
    fun file(tag: String?, message: String?) = file(4, tag, message)

    @JvmStatic
    fun file(level: Int, tag: String?, message: String?) {
        synchronized(lines) { lines.add("$level/$tag: $message") }
    }

    /** The throwable's stack trace as text, or "" for none. */
    @JvmStatic
    fun getErrorInfo(t: Throwable?): String {
        if (t == null) return ""
        val out = StringWriter()
        t.printStackTrace(PrintWriter(out))
        return out.toString()
    }
}
