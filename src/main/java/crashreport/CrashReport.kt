package crashreport

import java.io.File
import org.json.JSONObject
import reporttype.ReportType

/**
 * One crash report: the throwable's text and call stack with the time it was made. [save] writes it
 * as "<prefix><time>.json" into the SDK's report directory, where the crash report upload finds it.
 */
class CrashReport private constructor(val type: ReportType, val json: JSONObject) {

    /** Writes the report; answers the file, or null when there is no report directory yet. */
    fun save(): File? {
        val dir = d4.k_2.p() ?: return null
        val file = File(dir, type.prefix + json.getLong("timestamp") + ".json")
        file.writeText(json.toString())
        return file
    }

    companion object {
        @JvmStatic
        fun create(e: Throwable?, type: ReportType): CrashReport {
            val json = JSONObject()
                .put("type", type.name)
                .put("timestamp", System.currentTimeMillis())
                .put("reason", e?.toString() ?: "")
                .put("callstack", e?.stackTraceToString() ?: "")
            return CrashReport(type, json)
        }
    }
}
