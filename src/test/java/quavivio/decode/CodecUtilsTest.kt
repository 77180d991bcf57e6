/*
 * Covers CodecUtils' static helpers and instance methods. These include Base64 and hex decoding
 * into byte strings, parsing error classifications and building the defaults, and starting and
 * reusing a handler thread. They also include creating IdP credentials, uploading crash reports
 * from the cache directory, querying the media codec list, and a task continuation that maps
 * failures. Tests that change static lists clear them at the end.
 */
package quavivio.decode

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.internal.firebase_auth_api.zzagd
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class CodecUtilsTest {
    private fun fails(block: () -> Unit) = assertTrue(runCatching(block).isFailure)
    private fun b64(text: String) = CodecUtils.decodeBase64(text)?.data

    @Test
    fun decodeBase64TakesBothAlphabetsWhitespaceAndPadding() {
        assertArrayEquals("ABC".toByteArray(), b64("QUJD"))
        // The standard and URL-safe alphabets both decode to FB FF. Padding may be left off, and
        // CR, LF and spaces are skipped.
        assertArrayEquals(byteArrayOf(-5, -1), b64("+/8="))
        assertArrayEquals(byteArrayOf(-5, -1), b64("-_8"))
        assertArrayEquals("Man".toByteArray(), b64("TW\r\n Fu \n"))
        assertArrayEquals("M".toByteArray(), b64("TQ=="))
        // Padding before data, a length that leaves one spare character, and a character from
        // neither alphabet all give null.
        assertNull(b64("TW=E"))
        assertNull(b64("TWFuT"))
        assertNull(b64("QU*D"))
    }

    @Test
    fun hexAndByteStrings() {
        // The two bytes are 0x0f and 0xAA, the latter written -0x56 as a signed byte. An odd
        // length or a non-hex digit fails.
        assertArrayEquals(byteArrayOf(0x0f, -0x56), CodecUtils.decodeHex("0fAa").data)
        fails { CodecUtils.decodeHex("abc") }
        fails { CodecUtils.decodeHex("zz") }
        val text = CodecUtils.byteStringOf("hé")
        assertArrayEquals("hé".toByteArray(), text.data)
        assertEquals("hé", text.utf8)
        val source = byteArrayOf(1, 2)
        val copy = CodecUtils.toByteString(source)
        // Changing the source afterwards leaves the copy intact, so toByteString copies the array.
        source[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), copy.data)
    }

    @Test
    fun errorClassification() {
        val codes = CodecUtils.parseErrorSubcodes(JSONObject("""{"items":[{"code":1,"subcodes":[0,5]},{"code":0},
            {"code":2,"subcodes":[0]},{"code":3},{"code":1,"subcodes":[7]}]}"""))!!
        // Code 0 is dropped, and so is subcode 0. A later entry for the same code replaces the
        // earlier one, and a code without subcodes maps to null. An empty items array gives null.
        assertEquals(mapOf(1 to hashSetOf(7), 2 to hashSetOf<Int>(), 3 to null), codes)
        assertNull(CodecUtils.parseErrorSubcodes(JSONObject("""{"items":[]}""")))

        val made = CodecUtils.createErrorClassification()
        assertEquals(setOf(2, 4, 9, 17, 341), made.transientErrors!!.keys)
        assertEquals(setOf(102, 190, 412), made.loginRecoverableErrors!!.keys)
        val first = CodecUtils().getDefaultErrorClassification()
        // Two instances return the same default classification object.
        assertSame(first, CodecUtils().getDefaultErrorClassification())
    }

    @Test
    fun startHandlerThreadReusesALiveThread() {
        val holder = HandlerHolder()
        assertTrue(CodecUtils.startHandlerThread(holder, "one"))
        val thread = holder.thread!!
        assertSame(thread.looper, holder.handler!!.looper)
        // While the first thread is alive, a second call keeps it. Once that thread has quit and
        // ended, a new one is started.
        CodecUtils.startHandlerThread(holder, "two")
        assertSame(thread, holder.thread)
        thread.quit()
        thread.join(2000)
        CodecUtils.startHandlerThread(holder, "three")
        assertNotSame(thread, holder.thread)
        holder.thread!!.quit()
    }

    @Test
    fun idpCredentialGatesFacebook() {
        val auth = FirebaseAuth("app")
        assertEquals("google.com", CodecUtils.createIdpCredential("google.com", auth).providerId)
        // facebook.com needs the app to be listed in zzagd.facebookAllowedApps, and an empty
        // provider fails.
        fails { CodecUtils.createIdpCredential("facebook.com", auth) }
        fails { CodecUtils.createIdpCredential("", auth) }
        zzagd.facebookAllowedApps.add("app")
        assertSame(auth, CodecUtils.createIdpCredential("facebook.com", auth).auth)
        zzagd.facebookAllowedApps.clear()
    }

    @Test
    fun uploadCrashReportsSendsTheFiveNewestValidOnes() {
        d4.k_2.cacheDir = RuntimeEnvironment.getApplication().cacheDir
        val dir = d4.k_2.p()!!
        // Seven valid reports with timestamps 1 to 7, plus one without a callstack and one not
        // named crash_log_.
        for (t in 1..7L) File(dir, "crash_log_$t.json").writeText(JSONObject().put("timestamp", t).put("callstack", "at x").toString())
        File(dir, "crash_log_8.json").writeText("""{"timestamp":8}""")
        File(dir, "other_9.json").writeText("""{"timestamp":9,"callstack":"at y"}""")
        d4.k_2.sent.clear()
        CodecUtils.uploadCrashReports()
        val (key, reports) = d4.k_2.sent.single()
        assertEquals("crash_reports", key)
        // Only the five newest are sent, newest first, yet all seven valid files are deleted. The
        // invalid file and the differently named one stay.
        assertEquals(listOf(7L, 6L, 5L, 4L, 3L), (0 until reports.length()).map { JSONObject(reports.getString(it)).getLong("timestamp") })
        assertEquals(setOf("crash_log_8.json", "other_9.json"), dir.list()!!.toSet())

        v4.I_2.dataProcessingOptions.add("LDU")
        d4.k_2.sent.clear()
        CodecUtils.uploadCrashReports()
        // With the LDU data processing option set, nothing is sent.
        assertTrue(d4.k_2.sent.isEmpty())
        v4.I_2.dataProcessingOptions.clear()
    }

    @Test
    fun codecListAndTaskCalls() {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16)).setIsEncoder(false)
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c.avc").setCapabilities(caps).build())
        val list = CodecUtils()
        // h() counts the codecs and c(index) returns one of them, so the last index holds the
        // added codec. d reports secure-playback as true for the codec's own type, and false for
        // another type or another feature.
        assertEquals("c.avc", list.c(list.h() - 1).name)
        assertTrue(list.d("secure-playback", "video/avc", caps))
        assertTrue(!list.d("secure-playback", "video/hevc", caps) && !list.d("tunneled-playback", "video/avc", caps))

        val ok = list.then(Tasks.forResult<Any?>("x")) as com.google.android.gms.tasks.Task<*>
        // then turns a successful task into one with a null result. It turns a failed task into a
        // v5.o_2 carrying INTERNAL_ERROR and the cause's message.
        assertTrue(ok.isSuccessful && ok.result == null)
        val failed = list.then(Tasks.forException<Any?>(RuntimeException("boom"))) as com.google.android.gms.tasks.Task<*>
        val error = failed.exception as v5.o_2
        assertEquals("INTERNAL_ERROR", error.a)
        assertEquals("boom", error.message)
    }
}
