/*
 * Runs e_2, a Runnable whose second constructor argument chooses what it does with the other
 * three, against many targets and checks each effect. The targets include Firebase messaging, web
 * view client callbacks to Dart, Sentry scope and replay helpers, and renderer cleanup. They also
 * include queue tracking, encoder stop and input handling, observers, billing queries, result
 * callbacks, a chat message HTTP post and content loading. The MockWebServer answers the chat
 * post, and tearDown shuts it and clears SdkManager.holder, which postChat sets.
 */
package io.flutter.plugins.firebase.messaging

import android.media.*
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.camera.QueueEntry
import billing.*
import callback.ResultCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import app.multi.wrapper.TaggedHolder
import content.*
import core.*
import detection.*
import encoder.*
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.*
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.screenshot.PixelCopyStrategy
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.cache.PersistingScopeObserver
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.*
import kotlin.jvm.internal.Ref
import listener.SendCallback
import message.*
import observer.StateObserver
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.webrtc.*
import result.ResultHolder
import sdk.*
import tech.sud.gip.core.network.detection.NetworkDetectionStep
import session.SessionHolder

@RunWith(RobolectricTestRunner::class)
class e_2Test {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        SdkManager.holder = null
    }

    @Test
    fun vendorTasksReachTheirTargets() {
        val task = TaskCompletionSource<Void?>()
        // Op 0 with a "to" map completes the given task successfully.
        e_2(FlutterFirebaseMessagingPlugin(), 0, mapOf<String?, Any?>("to" to "topic"), task).run()
        assertTrue(task.task.isSuccessful)
        val messenger = BinaryMessenger()
        val api = WebViewClientProxyApi(messenger)
        val compat = WebViewClientProxyApi.WebViewClientCompatImpl(api)
        val plain = WebViewClientProxyApi.WebViewClientImpl(api)
        // Ops 1 and 2 on the compat client and ops 3 and 4 on the plain one each send one message
        // to Dart, four in all.
        listOf(compat to 1, compat to 2, plain to 3, plain to 4).forEach { (c, op) -> e_2(c, op, WebView(context), null).run() }
        assertEquals(4, messenger.sentToDart.size)
        val ndk = NdkScopeObserver()
        e_2(ndk, 5, byteArrayOf(1), "user").run()
        assertTrue("user" in ndk.values)
        val nodes = mutableListOf<ViewHierarchyNode?>()
        val root = WebView(context).apply { addView(WebView(context)) }
        // Op 6 adds one node for root to the list. Op 7 then gives that node the one child from
        // root's child web view.
        e_2(PixelCopyStrategy(), 6, root, nodes).run()
        e_2(PixelCopyStrategy(), 7, root, nodes[0]).run()
        assertEquals(1, nodes.single()!!.children.size)
        val options = SentryOptions()
        // Op 8 runs the throwing Runnable and records the failure in the options' errors with the
        // given text; run itself does not throw.
        e_2(Runnable { throw IllegalStateException() }, 8, options, "capture").run()
        assertTrue(options.errors.single().contains("capture"))
        val cache = ReplayCache()
        // Op 9 stores the recording in the cache and keeps its segment id 3.
        e_2(PersistableLinkedList<Any>(), 9, ReplayRecording(3, emptyList()), cache).run()
        assertEquals(3, cache.recordings.single()!!.segmentId)
        val scope = PersistingScopeObserver()
        // Op 10 saves the scope's span context under "trace".
        e_2(scope, 10, null, IScope(SpanContext("t", "s"))).run()
        assertTrue(scope.store["trace"] is SpanContext)
        val renderer = EglRenderer().apply { frameListeners.add(null); renderListeners.add(null) }
        val latch = CountDownLatch(2)
        // Ops 19 and 20 each count the latch down once and empty one listener list, null entries
        // included.
        e_2(renderer, 19, latch, null).run()
        e_2(renderer, 20, latch, null).run()
        assertTrue(latch.count == 0L && renderer.frameListeners.isEmpty() && renderer.renderListeners.isEmpty())
        val b = ByteBuffer.allocate(1)
        val frame = VideoFrame(VideoFrame.I420Buffer(1, 1, b, 1, b.duplicate(), 1, b.duplicate(), 1), 0, 0)
        // Op 21, given the frame's buffer, ends with the frame released.
        e_2(VideoFileRenderer(ByteArrayOutputStream()), 21, frame.buffer, frame).run()
        assertTrue(frame.released)
    }

    @Test
    fun queueUpdateSetsEntriesAndKeepsCurrent() {
        val a = QueueEntry("a", 0)
        val b = QueueEntry("b", 1)
        val player = Player(Timeline(listOf("a", "b")), 1)
        val controller = PlayerController(PlayerController.Collector(player))
        val tracker = controller.collector.queueTracker
        // Op 11 sets the queue from the builder. The first entry becomes playing, the given b
        // becomes reading and current, and both entries get a timeline.
        e_2(controller, 11, ImmutableList.builder<QueueEntry>().add(a, b), b).run()
        assertEquals(listOf(a, b), tracker.queue)
        assertSame(a, tracker.playing)
        assertSame(b, tracker.reading)
        assertSame(b, tracker.current)
        assertEquals(setOf(a, b), tracker.timelines.keys)
        // An empty queue keeps playing and reading; a set current entry is not looked up again.
        player.timeline = Timeline(listOf("b"))
        player.currentPeriodIndex = 0
        tracker.current = a
        // Current was set to a beforehand and stays a. The timelines map now holds only b, the one
        // id left in the player's timeline.
        e_2(controller, 11, ImmutableList.builder<QueueEntry>(), null).run()
        assertSame(a, tracker.playing)
        assertSame(a, tracker.current)
        assertEquals(setOf(b), tracker.timelines.keys)
    }

    private class Listener : EncodingListener {
        val errors = mutableListOf<EncodingError>()
        var ready = 0
        override fun onError(error: EncodingError) { errors.add(error) }
        override fun onInputReady() { ready++ }
    }

    @Test
    fun encodingErrorReachesTheListenerWhateverOpcodeIsGiven() {
        val listener = Listener()
        // The listener receives a single EncodingError carrying the given text.
        e_2(listener, 3, "failed", null).run()
        assertEquals("failed", listener.errors.single().message)
    }

    private fun encoder(input: EncoderInput, state: Int): MediaEncoder {
        val avc = MediaFormat.MIMETYPE_VIDEO_AVC
        // Registers an AVC encoder with ShadowMediaCodec so that createEncoderByType succeeds. The
        // state is then forced after start().
        ShadowMediaCodec.addEncoder(avc, ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
        return MediaEncoder(MediaCodec.createEncoderByType(avc), MediaFormat.createVideoFormat(avc, 16, 16), input)
            .apply { start(); this.state = state }
    }

    @Test
    fun encoderStopFlushesResetsRestartsOrReleasesByState() {
        var count = 0
        val done = Runnable { count++ }
        val flushed = encoder(SurfaceInput(), 4)
        // Op 13 from state 4 with surface input stops the codec and leaves state 1.
        e_2(flushed, 13, arrayListOf<Any>(), done).run()
        assertTrue(flushed.codecStopped)
        assertEquals(1, flushed.state)
        // Buffer input is stopped and reset; a pending paused start is started, then paused.
        val pending = encoder(EncoderInput(), 6)
        e_2(pending, 13, arrayListOf<Any>(), done).run()
        assertFalse(pending.codecStopped)
        assertEquals(3, pending.state)
        // From state 7 the stop ends in state 9.
        val releasing = encoder(SurfaceInput(), 7)
        e_2(releasing, 13, arrayListOf<Any>(), done).run()
        assertEquals(9, releasing.state)
        val failed = encoder(SurfaceInput(), 8)
        // A null list at state 8 does not stop the codec. done still runs, so all four calls add
        // to count.
        e_2(failed, 13, null, done).run()
        assertFalse(failed.codecStopped)
        assertEquals(4, count)
    }

    @Test
    fun observerAndInputReadyArePostedOnTheirExecutors() {
        val posted = mutableListOf<Runnable>()
        val executor = Executor { posted.add(it) }
        val value = ObservableValue("v")
        var seen: Any? = null
        val observer = StateObserver { seen = it }
        // Op 14 registers the observer with its executor and posts one task, which delivers the
        // current value "v".
        e_2(value, 14, observer, executor).run()
        assertSame(executor, value.observers[observer])
        posted.removeAt(0).run()
        assertEquals("v", seen)
        val listener = Listener()
        val input = SurfaceInput()
        val encoder = encoder(input, 2)
        // Op 15 posts onInputReady on the executor. A rejecting executor's exception does not
        // escape run, and once the encoder is in state 8 nothing is posted.
        e_2(input, 15, executor, listener).run()
        posted.removeAt(0).run()
        assertEquals(1, listener.ready)
        e_2(input, 15, Executor { throw RejectedExecutionException() }, listener).run()
        encoder.state = 8
        e_2(input, 15, executor, listener).run()
        assertTrue(posted.isEmpty())
    }

    @Test
    fun billingQueriesAnswerUnpaid() {
        var completed = 0
        // Ops 17 and 18 run their completion Runnables and record no purchase.
        e_2(LegacyBillingClient(context), 17, ProductType.INAPP, Runnable { completed++ }).run()
        e_2(ModernBillingClient(context), 18, ProductType.INAPP, Runnable { completed++ }).run()
        assertEquals(2, completed)
        assertTrue(PurchaseLogger.purchases.isEmpty())
        PurchaseLogger.purchases["t"] = JSONObject()
        val ref = Ref.ObjectRef<BillingClientWrapper>().apply { element = ModernBillingClient(context) }
        // With a purchase entry present, op 16 logs one entry whose clientVersion is V5_PLUS.
        e_2(ref, 16, BillingClientVersion.V5_PLUS, context).run()
        assertEquals("V5_PLUS", PurchaseLogger.logged.single().getString("clientVersion"))
    }

    @Test
    fun resultHolderPicksSuccessOrFailure() {
        val calls = StringBuilder()
        val callback = object : ResultCallback {
            override fun onSuccess(msg: String?) { calls.append("ok:$msg ") }
            override fun onFailure(code: Int, msg: String?) { calls.append("fail:$code:$msg") }
        }
        val holder = ResultHolder()
        val task = DetectionTask(2, callback)
        val step = NetworkDetectionStep()
        val tagged = TaggedHolder(0, task, StepHolder(step))
        // Op 24 calls onSuccess with the token while holder.code is at its default. Once code is 7
        // it calls onFailure with the code and the message.
        e_2(holder, 24, callback, "token").run()
        // Op 22 never reaches the callback. After its two runs the task has finished once and the
        // step's result holds code 7.
        e_2(holder, 22, tagged, null).run()
        holder.code = 7
        holder.message = "denied"
        e_2(holder, 24, callback, "token").run()
        e_2(holder, 22, tagged, null).run()
        assertEquals("ok:token fail:7:denied", calls.toString())
        assertEquals(1, task.finished)
        assertEquals(7, step.result!!.code)
    }

    private fun postChat(body: String?, withSession: Boolean = true): Pair<Int, String?> {
        // With no body, nothing is queued on the server. With no session, no endpoint URL is set.
        if (body != null) server.enqueue(MockResponse().setBody(body))
        if (withSession) {
            SdkManager.holder = SessionHolder(null, SessionConfig(SessionConfig.Endpoints(server.url("/msg").toString())))
        }
        var result: Pair<Int, String?>? = null
        val message = ChatMessage("g1", "r1", "u1", "Ann", "hi", AsrMetrics(5, 1, 6, 0, 4, "log"))
        // Op 23 has no target. Its callback is not called during run, only once the main looper is
        // idled.
        e_2(null, 23, message, SendCallback { code, msg -> result = code to msg }).run()
        assertNull(result)
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun chatMessageIsPostedAndItsResultReported() {
        assertEquals(0 to "sent", postChat("""{"ret_code":0,"ret_msg":"sent"}"""))
        // The posted body nests the nickname under sender and the first AsrMetrics value under
        // metrics.asr_duration, and its message_id has no dashes.
        val json = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("Ann", json.getJSONObject("sender").getString("nickname"))
        assertEquals(5, json.getJSONObject("metrics").getInt("asr_duration"))
        assertFalse(json.getString("message_id").contains("-"))
    }

    @Test
    fun chatMessageFailureTakesTheExceptionsCode() {
        // A reply without ret_code fails JSON parsing, and the callback gets a non-zero code along
        // with the exception's text.
        val (code, message) = postChat("""{"ret_msg":"no code"}""")
        assertTrue(code != 0)
        assertTrue(message!!.contains("JSONException"))
        val (nullUrlCode, _) = postChat(null, withSession = false)
        assertTrue(nullUrlCode != 0)
    }

    @Test
    fun contentResultIsCachedAndShown() {
        val view = ContentView()
        val loader = ContentLoader(LoadRequest(LoadTarget(view)))
        // Only the result with an item is shown. The second result, whose item is null, still
        // moves the target's requestId to req-2.
        e_2(loader, 25, "req-1", LoadResult("item", 2)).run()
        e_2(loader, 25, "req-2", LoadResult(null, 3)).run()
        assertEquals(listOf("item"), view.shown)
        assertEquals("req-2", (loader.request.target as LoadTarget).requestId)
    }
}
