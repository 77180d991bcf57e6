// Stand-in for the Facebook SDK's instrument utilities: the report directory, report loading and the upload.
package d4

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import x4.c_2

object k_2 {
    /** The app's cache directory, set when the SDK is set up; reports live under it in "instrument". */
    @JvmField
    var cacheDir: File? = null

    /** Uploads made: the key and the reports, in order. The Graph API itself is not reachable here. */
    @JvmField
    val sent: MutableList<Pair<String, JSONArray>> = ArrayList()

    /** The report directory, made when missing; null before set-up. */
    @JvmStatic
    fun p(): File? = cacheDir?.let { File(it, "instrument").apply { mkdirs() } }

    /** Sends [reports] under [key] and tells [callback] it went through. */
    @JvmStatic
    fun y(key: String, reports: JSONArray, callback: y4.b) {
        synchronized(sent) { sent.add(key to reports) }
        callback.a(true)
    }
}

object h_2 {
    /** Reads one report file; an unreadable file gives a report that is not valid. */
    @JvmStatic
    fun s(file: File): c_2 = c_2(file, try { JSONObject(file.readText()) } catch (e: Exception) { null })
}
