/*
 * Runs TaskRunnable cases against login handlers, a file hash check, an emoji font loader,
 * Firebase and messaging targets and an ASR client. Each call builds a fresh TaskRunnable from a
 * target, an integer case and two payloads, then runs it on the test thread, so inline effects can
 * be checked at once. Work that is posted elsewhere is flushed by idling Robolectric's main
 * looper.
 */
package app.task

import android.content.Intent
import android.os.*
import app.asr.*
import app.asr.model.AsrResponse
import app.async.FutureAdapter
import app.config.ConfigSnapshot
import app.login.*
import app.transport.EmojiFontLoader
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.g_2
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth.*
import handlers.MultiTypeHandler
import java.io.File
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableSdkTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared login request; its "a1" is the id that shows up in the missing-token message of the
     * native login test.
     */
    private val request = LoginRequest("app", setOf("email"), "a1")

    private fun run(target: Any?, case: Int, data: Any?, extra: Any?) = TaskRunnable(target, case, data, extra).run()

    private fun bundle(vararg values: Pair<String, Any>) = Bundle().apply {
        // Int values go through putInt and anything else is cast to String, so any other value
        // type fails with ClassCastException before the runnable runs.
        for ((k, v) in values) if (v is Int) putInt(k, v) else putString(k, v as String)
    }

    @Test
    fun webLoginReportsTheTokenOrTheError() {
        val handler = WebLoginHandler()
        run(handler, 4, request, bundle("access_token" to "tok"))
        assertEquals("tok", handler.outcome!!.token)
        // The reused handler's outcome is replaced; with only error_message present the token is
        // null.
        run(handler, 4, request, bundle("error_message" to "denied"))
        assertNull(handler.outcome!!.token)
        assertEquals("denied", handler.outcome!!.errorMessage)
    }

    @Test
    fun nativeLoginReportsServiceErrorsWithTypeAndCode() {
        val handler = NativeLoginHandler()
        run(handler, 5, request, bundle("access_token" to "tok"))
        assertEquals("tok", handler.outcome!!.token)
        // error_code is stored with putInt, yet the outcome holds "190", so the case turns the int
        // into text.
        run(handler, 5, request, bundle("error_type" to "OAuthException", "error_message" to "bad", "error_code" to 190))
        with(handler.outcome!!) { assertEquals(listOf("OAuthException", "bad", "190"), listOf(errorType, errorMessage, errorCode)) }
        run(handler, 5, request, Bundle())
        with(handler.outcome!!) { assertEquals(listOf(null, "Missing access token for a1", null), listOf(errorType, errorMessage, errorCode)) }
    }

    @Test
    fun fileHashCheckIsPostedToTheUiThread() {
        val file = File.createTempFile("hash", ".bin").apply { writeText("abc") }
        // Handler type 99 ignores a success, and any failure counts the latch down.
        val matched = CountDownLatch(1)
        val mismatched = CountDownLatch(1)
        val noHash = CountDownLatch(1)
        // Case 9 takes the file, the expected hash and a handler over the latch; this hash matches
        // the file, so the type-99 handler leaves the latch at 1.
        run(file, 9, "900150983CD24FB0D6963F7D28E17F72", MultiTypeHandler(matched, 99))
        run(file, 9, "00", MultiTypeHandler(mismatched, 99))
        // A null hash also counts the latch down, here through a handler of type 21.
        run(file, 9, null, MultiTypeHandler(noHash, 21))
        // The latch is still 1 right after run, so the mismatch is delivered through the main
        // looper, not inline.
        assertEquals(1L, mismatched.count)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1L, 0L, 0L), listOf(matched.count, mismatched.count, noHash.count))
    }

    @Test
    fun emojiFontLoadWithoutAProviderFailsAndShutsTheExecutorDown() {
        val errors = ArrayList<Throwable>()
        val callback = object : FutureAdapter() {
            override fun onLoaded(result: Any?) {}
            override fun onFailure(error: Throwable) { errors.add(error) }
        }
        val pool = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        // Robolectric offers no font provider, so case 10 reports a failure to the callback.
        run(EmojiFontLoader(context), 10, callback, pool)
        assertEquals("EmojiCompat font provider not available on this device.", errors.single().message)
        assertTrue(pool.isShutdown)
    }

    @Test
    fun forwardingCases() {
        val seen = ArrayList<Any?>()
        run(LogCaptureService(context), 12, app.video.OutputConsumer { k, v -> seen.add("$k=$v") }, mapOf("a" to 1).entries.first())
        val snapshot = ConfigSnapshot(mapOf("k" to "v"), 1L)
        run(BiConsumer<String, ConfigSnapshot> { name, s -> seen.add(name); seen.add(s) }, 25, "firebase", snapshot)
        // Only error adds to seen, so the 28 in the list shows case 28 took the error path.
        run(AuthPigeonFirebaseApp("a"), 28, object : Result<Any?> { override fun success(result: Any?) {}; override fun error(error: Throwable) { seen.add(28) } }, true)
        assertEquals(listOf("a=1", "firebase", snapshot, 28), seen)
        val perf = com.google.firebase.perf.session.SessionManager()
        run(perf, 13, context, app.perf.PerfSession("p", true))
        assertEquals(listOf("p"), perf.gaugeSessions)
        val core = TaskCompletionSource<Any?>()
        // getResult throws unless the task finished with a result, so this also checks that case
        // 29 completed the source.
        run(io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin(), 29, app.firebase.AppHandle("a", mapOf(), true), core)
        assertEquals("a", (core.task.result as Map<*, *>)["name"])
    }

    @Test
    fun messagingIntentCompletesTheTaskEvenWhenHandlingThrows() {
        val source = TaskCompletionSource<Any?>()
        val service = object : g_2() {
            override fun handleIntent(intent: Intent) = throw IllegalStateException("boom")
        }
        // The exception must escape run; fail() raises AssertionError, which this catch does not
        // absorb.
        try { run(service, 21, Intent("x"), source); fail() } catch (e: IllegalStateException) {}
        assertTrue(source.task.isComplete)
    }

    @Test
    fun asrErrorReachesTheCallbackBeforeTheClientIsReleased() {
        val client = AsrAsyncClient(Executors.newSingleThreadExecutor())
        var message: String? = null
        // Starts true so that only a callback that read released as false can make assertFalse
        // pass.
        var releasedFirst = true
        run(client, 22, AsrResponse(500, "busy"), AsrCallback { message = it.message; releasedFirst = client.released })
        assertEquals("doubao error code:500  msg:busy", message)
        assertFalse(releasedFirst)
        assertTrue(client.released)
    }
}
