package quavivio.decode

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import org.json.JSONArray
import org.json.JSONObject

/** A rectangle in the video frame: its corner and size in pixels. */
data class PointRect(val x: Int, val y: Int, val w: Int, val h: Int)

/**
 * The animation's config, read from the "vapc" box of its mp4 file: a JSON object whose "info" holds
 * the animation size (w, h), the video size (videoW, videoH), the frame count (f), fps, orientation,
 * whether it mixes in resources (isVapx) and where the alpha (aFrame) and colour (rgbFrame) parts lie
 * as [x, y, w, h]; its "src" lists the resources by tag.
 */
class VideoInfo(
    val width: Int,
    val height: Int,
    val fps: Int,
    val totalFrames: Int,
    val videoWidth: Int,
    val videoHeight: Int,
    val isMix: Boolean,
    val orien: Int,
    val alphaPointRect: PointRect,
    val rgbPointRect: PointRect,
    /** Tags of the image resources the animation mixes in. */
    val imageTags: List<String>,
) {
    companion object {
        /** Parses the config JSON; throws JSONException when a required key is missing. */
        @JvmStatic
        fun parse(json: JSONObject): VideoInfo {
            val info = json.getJSONObject("info")
            val src = json.optJSONArray("src") ?: JSONArray()
            val tags = (0 until src.length()).mapNotNull { src.optJSONObject(it) }
                .filter { it.optString("srcType") == "img" }.map { it.getString("srcTag") }
            return VideoInfo(
                info.getInt("w"), info.getInt("h"), info.optInt("fps", 0), info.getInt("f"),
                info.getInt("videoW"), info.getInt("videoH"), info.optInt("isVapx", 0) == 1,
                info.optInt("orien", 0), rect(info.getJSONArray("aFrame")), rect(info.getJSONArray("rgbFrame")), tags
            )
        }

        private fun rect(a: JSONArray) = PointRect(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3))

        /**
         * Reads the config from the top-level "vapc" box of [file]; null when the file has no such
         * box. Throws IOException when the file can't be read, JSONException for a broken config.
         */
        @JvmStatic
        fun read(file: File): VideoInfo? {
            RandomAccessFile(file, "r").use { raf ->
                var pos = 0L
                val length = raf.length()
                while (pos + 8 <= length) {
                    raf.seek(pos)
                    var size = raf.readInt().toLong() and 0xffffffffL
                    val type = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.US_ASCII)
                    var header = 8L
                    // Size 1 means a 64-bit size follows; size 0 means the box runs to the file's end.
                    if (size == 1L) { size = raf.readLong(); header = 16L }
                    if (size == 0L) size = length - pos
                    if (size < header) throw IOException("Bad box size $size at $pos")
                    if (type == "vapc") {
                        val body = ByteArray((size - header).toInt()).also { raf.readFully(it) }
                        return parse(JSONObject(String(body, Charsets.UTF_8)))
                    }
                    pos += size
                }
            }
            return null
        }
    }
}
