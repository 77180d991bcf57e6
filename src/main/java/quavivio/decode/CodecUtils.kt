/*
 * Groups unrelated helpers in one class. An instance answers codec-listing queries from
 * MediaCodecList and turns a Task outcome into a completed or failed Task. The companion holds
 * static helpers: Base64 and hex decoding into ByteString, wrapping bytes and UTF-8 text, starting
 * a HandlerThread into a HandlerHolder, building and parsing error-classification maps, checking a
 * provider id before building a credential, and collecting crash-report files to send. The only
 * state they share is the default classification, created lazily and stored in
 * FacebookRequestErrorClassification.e.
 */
package quavivio.decode

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Handler
import android.os.HandlerThread
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzae
import com.google.android.gms.internal.firebase_auth_api.zzagd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import u0.w_2
import u2.r_2
import v4.FacebookRequestErrorClassification
import v4.I_2
import x2.G_2
import x2.d_2
import x8.ByteString

/**
 * Of the overrides, b does nothing and e, f and i always return false; only a, c, d, h and then
 * carry logic.
 */
class CodecUtils() :
    r_2, w_2, Continuation<Any?, Any?>, d_2 {

    constructor(decodedMarker: Any?) : this()

    override fun b(source: u0.l_2, flag: Boolean) {
    }

    /**
     * Valid indices run from 0 to h() - 1, and MediaCodecList.getCodecInfoAt throws for an index
     * outside that range.
     */
    override fun c(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun d(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        // True for exactly one pair, feature "secure-playback" with MIME "video/avc"; the same
        // feature with "video/hevc", or any other feature, gives false.
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    override fun e(source: u0.l_2): Boolean {
        return false
    }

    override fun f(name: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return false
    }

    override fun h(): Int {
        return MediaCodecList.getCodecCount()
    }

    override fun i(): Boolean {
        return false
    }

    override fun then(task: Task<Any?>): Any {
        // A successful task becomes an already completed Task with a null result. A failed one
        // becomes a failed Task wrapping an "INTERNAL_ERROR" v5.o_2 built from the exception
        // message, or from an empty string when there is no exception.
        return if (task.isSuccessful) {
            Tasks.forResult(null)
        } else {
            Tasks.forException(
                v5.o_2(
                    "INTERNAL_ERROR",
                    zzae.zzb(if (task.exception != null) task.exception!!.message else "")
                )
            )
        }
    }

    override fun a(count: Int): x2.e_2 {
        val result = G_2()
        // Passes twice the requested count, so a count of 4 calls S0.h_2.h(8).
        result.i(S0.h_2.h(count * 2))
        return result
    }

    /**
     * The first call creates the default and stores it in the static field e, and later calls
     * return that same stored object, so all callers share one instance.
     */
    @Synchronized
    fun getDefaultErrorClassification(): FacebookRequestErrorClassification {
        if (FacebookRequestErrorClassification.e == null) {
            FacebookRequestErrorClassification.e = createErrorClassification()
        }
        return FacebookRequestErrorClassification.e as FacebookRequestErrorClassification
    }

    companion object {
        @Volatile
        @JvmField
        var instance: CodecUtils? = null

        @JvmStatic
        fun startHandlerThread(handlerHolder: HandlerHolder, name: String): Boolean {
            try {
                val thread = handlerHolder.thread
                // A live thread is reused as it is, so repeated calls with one holder create no
                // new threads. A missing or dead thread is replaced by a freshly started one with
                // a new Handler on its looper.
                if (thread == null || !thread.isAlive) {
                    val handlerThread = HandlerThread(name)
                    // start() must come first because getLooper returns null for a thread that is
                    // not alive; once started, it waits until the looper exists.
                    handlerThread.start()
                    handlerHolder.handler = Handler(handlerThread.looper)
                    handlerHolder.thread = handlerThread
                }
            } catch (e: OutOfMemoryError) {
                return false
            }
            return true
        }

        @JvmStatic
        fun decodeBase64(str: String): ByteString? {
            // Trailing padding and whitespace are not part of the payload.
            var length = str.length
            while (length > 0) {
                val charAt = str[length - 1]
                if (charAt != '=' && charAt != '\n' && charAt != '\r' && charAt != ' ' && charAt != '\t') {
                    break
                }
                length--
            }
            // Long arithmetic keeps length * 6 from overflowing. The size is an upper bound,
            // because interior whitespace still counts toward length. For "QQ==", length drops to
            // 2 and capacity is 1.
            val capacity = (length * 6L / 8L).toInt()
            var output = ByteArray(capacity)
            var outPos = 0
            var count = 0
            var word = 0
            for (pos in 0 until length) {
                // The offsets map 'A'-'Z' to 0-25, 'a'-'z' to 26-51 (97 - 71 = 26) and '0'-'9' to
                // 52-61 (48 + 4 = 52). '+' or '-' gives 62 and '/' or '_' gives 63; whitespace is
                // skipped and any other character rejects the whole input.
                val code = str[pos].code
                // Both the standard and the URL-safe alphabet are accepted.
                val bits: Int = when (code) {
                    in 65..90 -> code - 65
                    in 97..122 -> code - 71
                    in 48..57 -> code + 4
                    43, 45 -> 62
                    47, 95 -> 63
                    10, 13, 32, 9 -> continue
                    else -> return null
                }
                // Each character adds six bits at the bottom of word. Older bits shift upward and
                // are discarded by the byte conversions, so only the low 24 bits matter.
                word = word shl 6 or bits
                count++
                if (count % 4 == 0) {
                    // Every fourth character completes 24 bits, which are written as three bytes
                    // from high to low.
                    output[outPos] = ((word shr 16).toByte())
                    output[outPos + 1] = ((word shr 8).toByte())
                    output[outPos + 2] = (word.toByte())
                    outPos += 3
                }
            }
            val remainder = count % 4
            // A single leftover character holds only six bits, too few for a byte, so the input is
            // invalid.
            if (remainder == 1) {
                return null
            }
            if (remainder == 2) {
                // Two leftover characters hold 12 bits, and shifting left 12 then right 16 keeps
                // their top eight. For "QQ", word is 16 shl 6 or 16 = 1040, and 1040 shl 12 shr 16
                // = 65 is the one output byte.
                output[outPos] = ((word shl 12 shr 16).toByte())
                outPos += 1
            } else if (remainder == 3) {
                // Three leftover characters hold 18 bits. One more six-bit shift makes them the
                // top 18 of a 24-bit group, and two bytes are taken from it.
                val shifted = word shl 6
                output[outPos] = ((shifted shr 16).toByte())
                output[outPos + 1] = ((shifted shr 8).toByte())
                outPos += 2
            }
            // Skipped whitespace or a short final group leaves the array longer than the bytes
            // written, so it is cut to outPos.
            if (outPos != capacity) {
                output = output.copyOf(outPos)
            }
            return ByteString(output)
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteString {
            // An odd length would leave half a byte, so it throws IllegalArgumentException.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                val d1: Int = y8.b.a(hex[i * 2])
                val d2: Int = y8.b.a(hex[i * 2 + 1])
                // The first character supplies the high four bits and the second the low four.
                // Digits 10 and 15 give 175, which is stored as the signed byte -81.
                result[i] = ((d1 shl 4) + d2).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun byteStringOf(c: String): ByteString {
            val byteString = ByteString(c.toByteArray(Charsets.UTF_8))
            // Stores the source string on the result so its UTF-8 text need not be decoded back
            // from the bytes.
            byteString.utf8 = c
            return byteString
        }

        @JvmStatic
        fun createErrorClassification(): FacebookRequestErrorClassification {
            // Builds a new object on every call. Both maps hold only keys, each mapped to null.
            return FacebookRequestErrorClassification(
                null, hashMapOf(
                    Pair(2, null),
                    Pair(4, null),
                    Pair(9, null),
                    Pair(17, null),
                    Pair(341, null)
                ),
                hashMapOf(
                    Pair(102, null),
                    Pair(190, null),
                    Pair(412, null)
                ), null, null, null
            )
        }

        /**
         * Rejects an empty providerId or a null auth first. "facebook.com" throws
         * IllegalArgumentException unless zzagd.zza accepts auth.a; any other provider id goes
         * straight to e3.i_2.
         */
        @JvmStatic
        fun createIdpCredential(providerId: String, auth: FirebaseAuth): e3.i_2 {
            Preconditions.checkNotEmpty(providerId)
            Preconditions.checkNotNull(auth)
            if ("facebook.com" == providerId && !zzagd.zza(auth.a)) {
                throw IllegalArgumentException("Sign in with Facebook is not supported via this method; the Facebook TOS dictate that you must use the Facebook Android SDK for Facebook login.")
            }
            return e3.i_2(providerId, auth)
        }

        @JvmStatic
        fun toByteString(data: ByteArray): ByteString {
            val length = data.size
            x8.b.f(data.size, 0, length)
            // copyOfRange gives the ByteString its own array, so later writes to data do not
            // change it.
            return ByteString(data.copyOfRange(0, length))
        }

        /**
         * Returns null when "items" is missing or empty. Items that are not objects, or whose code
         * is 0 or missing, are skipped. A missing or empty subcodes array maps the code to null,
         * while an array of only zeros gives an empty set. A repeated code keeps its last entry.
         * For [{"code":5,"subcodes":[1,0,2]}] the result is {5: {1, 2}}.
         */
        @JvmStatic
        fun parseErrorSubcodes(json: JSONObject): HashMap<Int, HashSet<Int>?>? {
            var hashSet: HashSet<Int>?
            val items = json.optJSONArray("items")
            if (items != null && items.length() != 0) {
                val hashMap = HashMap<Int, HashSet<Int>?>()
                for (i in 0 until items.length()) {
                    val item = items.optJSONObject(i)
                    if (item != null) {
                        val code = item.optInt("code")
                        if (code != 0) {
                            val subcodes = item.optJSONArray("subcodes")
                            if (subcodes == null || subcodes.length() <= 0) {
                                hashSet = null
                            } else {
                                hashSet = HashSet()
                                for (j in 0 until subcodes.length()) {
                                    val subcode = subcodes.optInt(j)
                                    if (subcode != 0) {
                                        hashSet.add(subcode)
                                    }
                                }
                            }
                            hashMap[code] = hashSet
                        }
                    }
                }
                return hashMap
            }
            return null
        }

        /**
         * Does nothing when I_2.y() is true. Otherwise each file passing the B4.d_2(2) filter is
         * read with d4.h_2.s, reports whose a() is false are dropped, and the rest are sorted with
         * B4.b(22).
         */
        @JvmStatic
        fun uploadCrashReports() {
            if (I_2.y()) {
                return
            }
            val file = d4.k_2.p()
            val reportFiles: Array<File> =
                if (file == null) emptyArray() else file.listFiles(B4.d_2(2)) ?: emptyArray()
            val reports = ArrayList<x4.c_2>(reportFiles.size)
            for (listedFile in reportFiles) {
                reports.add(d4.h_2.s(listedFile))
            }
            val validReports = ArrayList<x4.c_2>()
            for (report in reports) {
                if (report.a()) {
                    validReports.add(report)
                }
            }
            val sortedReports: List<x4.c_2> =
                validReports.sortedWith(B4.b(22))
            val reportsJson = JSONArray()
            var index = 0
            // At most the first five reports are sent.
            while (index < min(sortedReports.size, 5)) {
                reportsJson.put(sortedReports[index])
                index++
            }
            // The JSON array holds at most five reports, while y4.b receives the whole sorted
            // list; with eight valid reports, reportsJson gets five and y4.b gets eight.
            d4.k_2.y("crash_reports", reportsJson, y4.b(sortedReports, 1))
        }
    }
}
