// Stand-in for the Facebook SDK's instrument report: one saved crash report file and its JSON.
package x4

import java.io.File
import org.json.JSONObject

class c_2(@JvmField val file: File, @JvmField val json: JSONObject?) {
    /** When the report was made, in milliseconds; null when unknown. */
    val timestamp: Long? get() = json?.optLong("timestamp", -1L)?.takeIf { it >= 0L }

    /** A report is valid when it was read and holds its time and call stack. */
    fun a(): Boolean = timestamp != null && json?.optString("callstack").orEmpty().isNotEmpty()

    override fun toString(): String = json?.toString() ?: ""
}
