/*
 * Runs TaskDispatcher kinds against a MockWebServer that stands in for the key, config, init,
 * token and session endpoints. Responses are enqueued in the order the code requests them, and
 * requests are taken back to check bodies and headers. Callback outcomes land in the thread-safe
 * events list and are waited for with await, which keeps idling the main looper so posted
 * callbacks run. The last test covers kinds that forward to sign-in, web view and view hierarchy
 * code.
 */
package app.task2

import android.os.Looper
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import auth.AuthCallback
import com.google.android.gms.auth.UserRecoverableAuthException
import config.AppInfo
import detection.*
import error.ErrorMapper
import http.*
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.googlesignin.*
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.protocol.ViewHierarchy
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import listener.TokenListener
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.RequestConfig
import result.ResultHolder
import sdk.SdkManager
import session.*
import tech.sud.gip.core.*
import trace.TokenResult

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val server = MockWebServer()
    /**
     * Thread-safe because callbacks may add from worker threads while the test reads.
     */
    private val events = CopyOnWriteArrayList<Any?>()
    /**
     * Serves as both the config step and the init step, so events records their outcomes in order:
     * "ok" or the error code.
     */
    private val step = object : DetectionCallback {
        override fun onSuccess() { events.add("ok") }
        override fun onFailure(code: Int, msg: String?) { events.add(code) }
    }

    @Before fun start() = server.start()
    @After fun stop() = server.shutdown()

    private fun url(path: String) = server.url(path).toString()
    private fun body(json: String) = MockResponse().setBody(json)

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 10 ms each round.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun initSdk(service: HttpService): Pair<DetectionTrace, DetectionTrace> {
        // Static state on SdkManager, so each test installs its own service before dispatching.
        SdkManager.service = service
        val model = SudInitSDKParamModel().apply {
            context = RuntimeEnvironment.getApplication(); appId = "a1"; appKey = "k1"
        }
        val traces = DetectionTrace("config") to DetectionTrace("init")
        // Kind 1 fetches the config and then inits, reporting each outcome to its own step and
        // trace.
        TaskDispatcher(NetworkDetector(model), step, traces.first, step, traces.second, 1).run()
        return traces
    }

    @Test fun openIdKeyIsReadByKidAndTheWaiterWakesOnFailure() {
        repeat(2) { server.enqueue(body("""{"k1":"PEM1"}""")) }
        // The third response fails, so the third fetch sees an HTTP 500.
        server.enqueue(MockResponse().setResponseCode(500))
        val lock = ReentrantLock()
        val done = lock.newCondition()
        // Starts the fetch while holding the lock; await releases it, so a worker that takes the
        // lock to signal can only do so after the test waits, and a false return means no signal
        // came within 5 s.
        fun fetch(kid: String) = Ref.ObjectRef<String?>().also { result ->
            lock.withLock {
                Thread(TaskDispatcher(server.url("/keys").toUrl(), result, kid, lock, done, 0)).start()
                assertTrue(done.await(5, TimeUnit.SECONDS))
            }
        }.element
        assertEquals("PEM1", fetch("k1"))
        // A kid missing from the key map yields an empty string.
        assertEquals("", fetch("k2"))
        // The failed fetch leaves the result null yet still signals the waiter.
        assertNull(fetch("k1"))
    }

    @Test fun sdkInitFetchesConfigThenInitsAndTellsBothSteps() {
        // The config response carries the token url and the checker url, which the service stores
        // for later calls.
        server.enqueue(body(JSONObject().put("url", url("/token")).put("checker", JSONObject().put("url", "chk")).toString()))
        server.enqueue(body("""{"ret_code":0}"""))
        val service = HttpService(url("/fqs"), url("/config"))
        initSdk(service)
        await { events.size == 2 }
        assertEquals(listOf("ok", "ok"), events)
        assertEquals(url("/token"), service.sdkTokenUrl)
        assertEquals("chk", service.checkerUrl)
        assertNotNull(server.takeRequest().getHeader("Request-Id"))
        val init = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("a1", init.getString("app_id"))
        assertEquals("com.yoolive.app", init.getString("package_name"))
    }

    @Test fun configWithoutUrlRetriesUpToMaxRetriesThenFails() {
        // Configs without a url are retried, so MAX_RETRIES plus the first attempt gives the
        // request count.
        repeat(SdkManager.MAX_RETRIES + 1) { server.enqueue(body("{}")) }
        val service = HttpService(url("/fqs"), url("/config"))
        val (configTrace, _) = initSdk(service)
        await { events.size == 2 }
        // Both steps are told BAD_RESPONSE after the last try.
        assertEquals(listOf(ErrorMapper.BAD_RESPONSE, ErrorMapper.BAD_RESPONSE), events)
        assertEquals(SdkManager.MAX_RETRIES + 1, server.requestCount)
        assertNotNull(configTrace.traceId)
        assertFalse(service.initializing.get())
        assertNull(service.configReporter)
    }

    @Test fun initializedServiceTellsPendingListenersOnce() {
        val service = HttpService("", "").apply { sdkInitialized = true }
        val told = ArrayList<String>()
        service.listenerList = arrayListOf(object : ISudListenerInitSDK {
            override fun onSuccess() { told.add("ok") }
            override fun onFailure(code: Int, msg: String?) { told.add("fail") }
        })
        service.initializing.set(true)
        val params = InitRetryParams(service, RuntimeEnvironment.getApplication(), "a", "k", false, null, 3, 0, null)
        // Kind 11 on an already initialized service tells each pending listener of success once,
        // clears the list and the initializing flag, and stores the checker url.
        TaskDispatcher(service, ResultHolder(1), url("/token"), params, "chk", 11).run()
        assertEquals(listOf("ok"), told)
        assertNull(service.listenerList)
        assertFalse(service.initializing.get())
        assertEquals("chk", service.checkerUrl)
    }

    @Test fun fqsTokenPostsAppAndPostsOutcomeWithFailureRecorded() {
        server.enqueue(body("""{"ret_code":0,"ret_msg":"ok","data":{"access_token":"T1","expires_in":60}}"""))
        server.enqueue(body("not json"))
        val service = HttpService(url("/fqs"), "")
        val listener = TokenListener { code, msg, token -> events.add(listOf(code, msg, token)) }
        val ok = TokenResult("r1")
        // Kind 9 posts app_id and uid, both from AppInfo, with the Request-Id from the TokenResult
        // and the extra headers from the config.
        TaskDispatcher(service, AppInfo("a1"), ok, RequestConfig(mutableMapOf("X-App" to "y")), listener, 9).run()
        val request = server.takeRequest()
        assertEquals("""{"app_id":"a1","uid":"a1"}""", request.body.readUtf8())
        assertEquals("r1", request.getHeader("Request-Id"))
        assertEquals("y", request.getHeader("X-App"))
        val bad = TokenResult("r2")
        // A body that is not JSON is recorded on the result as its raw response with code
        // BAD_RESPONSE.
        TaskDispatcher(service, AppInfo("a1"), bad, null, listener, 9).run()
        await { events.size == 2 }
        assertEquals(listOf(0, "ok", "T1"), events[0])
        assertEquals(ErrorMapper.BAD_RESPONSE, (events[1] as List<*>)[0])
        assertEquals("not json", bad.response)
        assertEquals(ErrorMapper.BAD_RESPONSE, bad.code)
        assertEquals("", ok.response)
    }

    @Test fun sessionTokenRequestAnswersOnTheUiThread() {
        server.enqueue(body("""{"ret_code":0,"ret_msg":"","data":{"token":"S1"}}"""))
        val callback = AuthCallback { code, msg, token -> events.add(listOf(code, msg, token)) }
        TaskDispatcher(SessionHolder(SessionClient(), null), url("/session"), 0L, mapOf("uid" to "u1"), null, callback).run()
        // Nothing yet, because the callback is posted to the main looper.
        assertTrue(events.isEmpty())
        await { events.size == 1 }
        assertEquals(listOf(0, "", "S1"), events[0])
        assertEquals("""{"uid":"u1"}""", server.takeRequest().body.readUtf8())
    }

    @Test fun forwardingKindsReachSignInWebViewAndSentry() {
        val result = object : Messages.Result<String> {
            override fun success(result: String) { events.add(result) }
            override fun error(error: Throwable) { events.add((error as Messages.FlutterError).code) }
        }
        val fix = UserRecoverableAuthException("fix", android.content.Intent("fix"))
        // A user-recoverable exception ends in result.error with code "user_recoverable_auth".
        TaskDispatcher(GoogleSignInPlugin.Delegate(null), true, result, fix, "acc").run()
        assertEquals(listOf("user_recoverable_auth"), events)

        val messenger = BinaryMessenger()
        val api = WebViewClientProxyApi(messenger)
        val compat = WebViewClientProxyApi.WebViewClientCompatImpl(api)
        val plain = WebViewClientProxyApi.WebViewClientImpl(api)
        // Kinds 4 and 7 send onReceivedHttpAuthRequest and kinds 5 and 6 send
        // onReceivedLoginRequest, for both the compat and the plain client.
        TaskDispatcher(compat, null, null, "host", "realm", 4).run()
        TaskDispatcher(compat, null, "realm", "acc", "args", 5).run()
        TaskDispatcher(plain, null, "realm", "acc", "args", 6).run()
        TaskDispatcher(plain, null, null, "host", "realm", 7).run()
        assertEquals(listOf("onReceivedHttpAuthRequest", "onReceivedLoginRequest", "onReceivedLoginRequest", "onReceivedHttpAuthRequest"),
            messenger.sentToDart.map { it.method })
        assertEquals("host", (messenger.sentToDart[0].arguments as List<*>)[3])

        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context).apply { addView(FrameLayout(context)) }
        val out = AtomicReference<ViewHierarchy?>()
        val latch = CountDownLatch(1)
        // Kind 8 captures root's hierarchy into out and counts the latch down; the one nested
        // FrameLayout is the only child.
        TaskDispatcher(out, root, emptyList<Any>(), latch, null, 8).run()
        assertEquals(1, out.get()!!.windows[0].children.size)
        assertEquals(0, latch.count)
    }
}
