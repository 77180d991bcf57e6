package io.flutter.plugins.firebase.messaging

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import app.camera.QueueEntry
import billing.BillingClientVersion
import billing.BillingClientWrapper
import billing.LegacyBillingClient
import billing.ModernBillingClient
import billing.ProductType
import billing.PurchaseLogger
import callback.ResultCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import content.ContentLoader
import content.ContentView
import content.LoadRequest
import content.LoadResult
import content.LoadTarget
import core.Player
import core.PlayerController
import core.Timeline
import encoder.EncoderInput
import encoder.EncodingError
import encoder.EncodingListener
import encoder.MediaEncoder
import encoder.ObservableValue
import encoder.SurfaceInput
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.IScope
import io.sentry.ReplayRecording
import io.sentry.SentryOptions
import io.sentry.SpanContext
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.screenshot.PixelCopyStrategy
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.cache.PersistingScopeObserver
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import kotlin.jvm.internal.Ref
import listener.SendCallback
import message.AsrMetrics
import message.ChatMessage
import observer.StateObserver
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import result.ResultHolder
import sdk.SdkManager
import sdk.SessionConfig
import session.SessionHolder
import tracking.PeriodQueueTracker

@RunWith(RobolectricTestRunner::class)
class e_2Test {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        SdkManager.holder = null
    }

    @Test
    fun messagingSendCompletesItsTask() {
        val plugin = FlutterFirebaseMessagingPlugin()
        val task = TaskCompletionSource<Void?>()
        e_2(plugin, 0, mapOf<String?, Any?>("to" to "topic"), task).run()
        assertTrue(task.task.isSuccessful)
        assertEquals("topic", plugin.sent.single()["to"])
    }

    @Test
    fun webViewRequestsAreForwardedToDart() {
        val messenger = BinaryMessenger()
        val api = WebViewClientProxyApi(messenger)
        val view = WebView(context)
        val compat = WebViewClientProxyApi.WebViewClientCompatImpl(api)
        val plain = WebViewClientProxyApi.WebViewClientImpl(api)
        e_2(compat, 1, view, null).run()
        e_2(compat, 2, view, null).run()
        e_2(plain, 3, view, null).run()
        e_2(plain, 4, view, null).run()
        val cert = "onReceivedClientCertRequest"
        assertEquals(listOf(cert, "requestLoading", "requestLoading", cert), messenger.sentToDart.map { it.method })
    }

    @Test
    fun sentryTasksReachTheirObservers() {
        val ndk = NdkScopeObserver()
        e_2(ndk, 5, byteArrayOf(1), "user").run()
        assertEquals(1, ndk.values["user"]!![0].toInt())
        val root = FrameLayout(context).apply { addView(FrameLayout(context)) }
        val nodes = mutableListOf<ViewHierarchyNode?>()
        e_2(PixelCopyStrategy(), 6, root, nodes).run()
        e_2(PixelCopyStrategy(), 7, root, nodes[0]).run()
        assertEquals(1, nodes.single()!!.children.size)
        val options = SentryOptions()
        e_2(Runnable { throw IllegalStateException("boom") }, 8, options, "capture").run()
        assertTrue(options.errors.single().contains("capture"))
        val cache = ReplayCache()
        val recording = ReplayRecording(3, emptyList())
        e_2(PersistableLinkedList<Any>(), 9, recording, cache).run()
        assertSame(recording, cache.recordings.single())
        val scopeObserver = PersistingScopeObserver()
        val span = SpanContext("t", "s")
        e_2(scopeObserver, 10, null, IScope(span)).run()
        assertSame(span, scopeObserver.store["trace"])
    }

    @Test
    fun queueUpdateSetsEntriesAndKeepsCurrent() {
        val a = QueueEntry("a", 0)
        val b = QueueEntry("b", 1)
        val player = Player(Timeline(listOf("a", "b")), 1)
        val controller = PlayerController(PlayerController.Collector(player))
        val tracker = controller.collector.queueTracker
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
        e_2(controller, 11, ImmutableList.builder<QueueEntry>(), null).run()
        assertSame(a, tracker.playing)
        assertSame(a, tracker.current)
        assertEquals(setOf(b), tracker.timelines.keys)
        assertNull(PeriodQueueTracker.findCurrent(player, ImmutableList.of(a), null, tracker.period))
    }

    private class Listener : EncodingListener {
        val errors = mutableListOf<EncodingError>()
        var ready = 0

        override fun onError(error: EncodingError) {
            errors.add(error)
        }

        override fun onInputReady() {
            ready++
        }
    }

    @Test
    fun encodingErrorReachesTheListenerWhateverOpcodeIsGiven() {
        val listener = Listener()
        val cause = RuntimeException("codec")
        e_2(listener, 3, "failed", cause).run()
        assertEquals("failed", listener.errors.single().message)
        assertSame(cause, listener.errors.single().cause)
    }

    private fun encoder(input: EncoderInput, state: Int): MediaEncoder {
        ShadowMediaCodec.addEncoder(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> },
        )
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16)
        return MediaEncoder(MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC), format, input)
            .apply { start(); this.state = state }
    }

    @Test
    fun encoderStopFlushesResetsRestartsOrReleasesByState() {
        var done = 0
        val flushed = encoder(SurfaceInput(), 4)
        e_2(flushed, 13, arrayListOf<Any>(), Runnable { done++ }).run()
        assertTrue(flushed.codecStopped)
        assertEquals(1, flushed.state)
        // Byte-buffer input is stopped and reset; a pending start is started again, paused ones paused.
        val pending = encoder(EncoderInput(), 6)
        e_2(pending, 13, arrayListOf<Any>(), Runnable { done++ }).run()
        assertFalse(pending.codecStopped)
        assertEquals(3, pending.state)
        val releasing = encoder(SurfaceInput(), 7)
        e_2(releasing, 13, arrayListOf<Any>(), Runnable { done++ }).run()
        assertEquals(9, releasing.state)
        // State 8 leaves the codec alone, even with no list.
        val failed = encoder(SurfaceInput(), 8)
        e_2(failed, 13, null, Runnable { done++ }).run()
        assertFalse(failed.codecStopped)
        assertEquals(4, done)
    }

    @Test
    fun observerAndInputReadyArePostedOnTheirExecutors() {
        val posted = mutableListOf<Runnable>()
        val executor = Executor { posted.add(it) }
        val value = ObservableValue("v")
        var seen: Any? = null
        val observer = StateObserver { seen = it }
        e_2(value, 14, observer, executor).run()
        assertSame(executor, value.observers[observer])
        posted.removeAt(0).run()
        assertEquals("v", seen)
        val listener = Listener()
        val input = SurfaceInput()
        val encoder = encoder(input, 2)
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
        PurchaseLogger.purchases.clear()
        PurchaseLogger.logged.clear()
        var completed = 0
        e_2(LegacyBillingClient(context), 17, ProductType.INAPP, Runnable { completed++ }).run()
        e_2(ModernBillingClient(context), 18, ProductType.INAPP, Runnable { completed++ }).run()
        assertEquals(2, completed)
        val ref = Ref.ObjectRef<BillingClientWrapper>().apply { element = ModernBillingClient(context) }
        e_2(ref, 16, BillingClientVersion.V5_PLUS, context).run()
        assertTrue(PurchaseLogger.purchases.isEmpty())
        assertTrue(PurchaseLogger.logged.isEmpty())
    }

    @Test
    fun rendererTasksRemoveListenersAndWriteFrames() {
        val renderer = EglRenderer()
        val frameListener = object : EglRenderer.FrameListener {}
        val renderListener = object : EglRenderer.RenderListener {}
        renderer.frameListeners.add(frameListener)
        renderer.renderListeners.add(renderListener)
        val latch = CountDownLatch(2)
        e_2(renderer, 19, latch, frameListener).run()
        e_2(renderer, 20, latch, renderListener).run()
        assertEquals(0L, latch.count)
        assertTrue(renderer.frameListeners.isEmpty() && renderer.renderListeners.isEmpty())
        // A 2x2 frame with Y rows padded to stride 4: only the 4 Y bytes and one U and V byte are written.
        val out = ByteArrayOutputStream()
        val buffer = VideoFrame.I420Buffer(
            2, 2, ByteBuffer.wrap(byteArrayOf(1, 2, 0, 0, 3, 4, 0, 0)), 4,
            ByteBuffer.wrap(byteArrayOf(5)), 1, ByteBuffer.wrap(byteArrayOf(6)), 1,
        )
        val frame = VideoFrame(buffer, 0, 0)
        e_2(VideoFileRenderer(out), 21, buffer, frame).run()
        assertEquals(listOf<Byte>(1, 2, 3, 4, 5, 6), out.toByteArray().toList())
        assertTrue(frame.released)
    }

    @Test
    fun resultHolderPicksSuccessOrFailure() {
        val calls = mutableListOf<String>()
        val callback = object : ResultCallback {
            override fun onSuccess(msg: String?) {
                calls.add("ok:$msg")
            }

            override fun onFailure(code: Int, msg: String?) {
                calls.add("fail:$code:$msg")
            }
        }
        val holder = ResultHolder()
        e_2(holder, 24, callback, "token").run()
        holder.code = 7
        holder.message = "denied"
        e_2(holder, 24, callback, "token").run()
        assertEquals(listOf("ok:token", "fail:7:denied"), calls)
    }

    private fun postChat(body: String?, withSession: Boolean = true): Pair<Int, String?> {
        if (body != null) server.enqueue(MockResponse().setBody(body))
        if (withSession) {
            SdkManager.holder = SessionHolder(null, SessionConfig(SessionConfig.Endpoints(server.url("/msg").toString())))
        }
        var result: Pair<Int, String?>? = null
        val message = ChatMessage("g1", "r1", "u1", "Ann", "hi", AsrMetrics(5, 1, 6, 0, 4, "log"))
        e_2(null, 23, message, SendCallback { code, msg -> result = code to msg }).run()
        assertNull(result)
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun chatMessageIsPostedAndItsResultReported() {
        assertEquals(0 to "sent", postChat("""{"ret_code":0,"ret_msg":"sent"}"""))
        val json = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("r1", json.getString("room_id"))
        assertEquals("Ann", json.getJSONObject("sender").getString("nickname"))
        assertEquals(5, json.getJSONObject("metrics").getInt("asr_duration"))
        assertFalse(json.getString("message_id").contains("-"))
        assertEquals(1001 to "busy", postChat("""{"ret_code":1001,"ret_msg":"busy"}"""))
    }

    @Test
    fun chatMessageFailureTakesTheExceptionsCode() {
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
        e_2(loader, 25, "req-1", LoadResult("item", 2)).run()
        assertEquals(listOf("item"), view.shown)
        assertEquals("req-1", (loader.request.target as LoadTarget).requestId)
        e_2(loader, 25, "req-2", LoadResult(null, 3)).run()
        assertEquals(listOf("item"), view.shown)
        assertEquals("req-2", (loader.request.target as LoadTarget).requestId)
    }
}
