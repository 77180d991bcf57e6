/*
 * Checks DispatchTask, which pairs an opcode with a target and an argument. On run(), it performs
 * the action that the opcode selects on the target, using the argument. Each test runs one or a
 * few opcodes against small targets and then inspects their state, their callbacks or the thrown
 * exceptions. Camera session tests use the system camera manager and a main-looper handler.
 * Capture callback tests wrap a PictureRequest with an inline executor and mark the picture as
 * taken unless told otherwise.
 */
package app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.os.*
import android.util.Size
import android.view.Surface
import app.camera.core.SurfaceRequest
import app.capture.*
import app.concurrent.Completer
import app.detection.SudInitCallback
import app.event.Event
import app.imagecapture.*
import app.login.LoginLogger
import app.mediaformat.*
import app.playback.*
import app.player.*
import app.surface.*
import app.task.*
import app.websocket.GameWebSocket
import belvera.BelveRa
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.sud.gip.core.network.detection.NetworkDetectionDetailType
import tech.sud.gip.core.network.detection.NetworkDetectionStep
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    /**
     * Builds and runs a task on the calling thread, so its effects are visible right after.
     */
    private fun run(opcode: Int, target: Any?, argument: Any?) = DispatchTask(opcode, target, argument).run()

    /**
     * A session for camera "0" that uses the app's camera manager and a main-looper handler.
     */
    private fun session() = CameraSession(
        "0", RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager,
        Handler(Looper.getMainLooper())
    )

    @Test
    fun consumerAndEventBranchesHandTheArgumentOn() {
        val executor = Executors.newSingleThreadExecutor()
        // Opcode 0 shuts down the executor given as argument.
        run(0, FaceDetectHandler(1), executor)
        assertTrue(executor.isShutdown)
        val receiver = EventReceiver()
        val event = Event("opened", 1)
        // Opcode 1 delivers the event to the receiver once.
        run(1, receiver, event)
        assertSame(event, receiver.received.single())
    }

    @Test
    fun sessionRequestCompletesOnTheNextStateChange() {
        val session = session()
        val completer = Completer()
        // Opcode 2 leaves the completer pending until the session's state next changes.
        run(2, session, completer)
        assertFalse(completer.future.isDone)
        val opened = SessionState(6)
        // Opcode 7 applies the new state, which completes the pending completer with it and sets
        // session.state to 6.
        run(7, session, opened)
        assertSame(opened, completer.future.get())
        assertEquals(6, session.state)
    }

    @Test
    fun resultWaitersThatAreDoneAreDropped() {
        val listener = CaptureResultListener()
        val done = ResultWaiter { true }
        val waiting = ResultWaiter { false }
        listener.waiters.addAll(listOf(done, waiting))
        // Opcode 3 drops the waiters that report done and keeps the rest.
        run(3, listener, null)
        assertEquals(setOf(waiting), listener.waiters)
    }

    @Test
    fun surfaceStateReleaseAndRequestBranches() {
        val observer = SurfaceObserver()
        val state = SurfaceState(true, 640, 480)
        // Opcode 4 stores the state on the observer.
        run(4, observer, state)
        assertSame(state, observer.state)

        val texture = SurfaceTexture(0)
        val surface = Surface(texture)
        // Opcode 5 releases the surface, so it is no longer valid.
        run(5, surface, texture)
        assertFalse(surface.isValid)

        val request = SurfaceRequest(Size(640, 480))
        // Opcode 17 services the request with a valid surface.
        run(17, FaceDetectHandler(0), request)
        assertTrue(request.isServiced())
        assertTrue(request.surface!!.isValid)
    }

    @Test
    fun inactiveUseCaseIsDroppedUnlessAttached() {
        val session = session()
        val states = session.attachState.useCaseStates
        states["preview"] = UseCaseState().apply { active = true; attached = true }
        states["capture"] = UseCaseState().apply { active = true }
        states["video"] = UseCaseState().apply { active = true; attached = true }
        // Opcode 6 only marks an attached use case inactive, but it removes the entry of an
        // unattached one.
        run(6, session, "preview")
        run(6, session, "capture")
        assertFalse(states["preview"]!!.active)
        assertFalse(states.containsKey("capture"))
        // Only use cases that are still active and attached remain in the session's list.
        assertEquals(listOf("video"), session.sessionUseCases)
    }

    @Test
    fun cleanupsRunInOrderAndResetTheService() {
        val order = ArrayList<String>()
        // Opcode 15 runs the target cleanup and then the argument; a null argument just runs the
        // target.
        run(15, CleanupTask { order += "first" }, CleanupTask { order += "second" })
        run(15, CleanupTask { order += "alone" }, null)
        assertEquals(listOf("first", "second", "alone"), order)

        val service = LogCaptureService(RuntimeEnvironment.getApplication())
        service.running.set(true)
        // Opcode 8 runs the cleanup and clears the service's running flag.
        run(8, CleanupTask { order += "capture" }, service)
        assertFalse(service.running.get())
        assertEquals("capture", order.last())
    }

    @Test
    fun loginHeartbeatIsSkippedOnceTheLoggerIsIgnored() {
        val logger = LoginLogger(LoginLogger.EventLogger())
        val params = Bundle()
        // Opcode 9 logs one heartbeat event with the given params.
        run(9, logger, params)
        assertEquals("fb_mobile_login_heartbeat" to params, logger.eventLogger.events.single())
        // While the class is in the global ignored set, the call does nothing; the finally block
        // restores the set for other tests.
        BelveRa.ignoredObjects.add(LoginLogger::class.java)
        try {
            run(9, logger, params)
        } finally {
            BelveRa.ignoredObjects.remove(LoginLogger::class.java)
        }
        assertEquals(1, logger.eventLogger.events.size)
    }

    @Test
    fun videoEventsUpdateTheEngineAndReachAnalytics() {
        val engine = PlaybackEngine()
        val dispatcher = VideoEventDispatcher(PlayerListener(engine))
        val sent = ArrayList<Pair<Int, Any?>>()
        // The listener records the engine's videoSize at the moment it is called, which shows the
        // engine is updated before listeners hear of it.
        engine.listenerSet.listeners.add { code, event -> sent += code to (engine.videoSize to event) }
        val size = VideoDimensions(1280, 720)
        run(10, dispatcher, size)
        val (code, seen) = sent.single()
        // Exactly one event reaches the listeners, and its code is 25.
        assertEquals(25, code)
        assertSame(size, (seen as Pair<*, *>).first)
        assertSame(size, (seen.second as VideoSizeEvent).videoSize)

        val format = TrackFormat("video/avc", 1280, 720)
        // The constructor without an opcode handles a format: it becomes engine.videoFormat, and
        // analytics gets event 1017.
        DispatchTask(dispatcher, format, null).run()
        assertSame(format, engine.videoFormat)
        assertEquals(1017, engine.analytics.events.last().second)

        val counters = DecoderStats()
        // Opcode 12 sends the decoder counters as event 1020 and clears the video format.
        run(12, dispatcher, counters)
        val (_, eventCode, event) = engine.analytics.events.last()
        assertEquals(1020, eventCode)
        assertSame(counters, (event as AnalyticsEvent).data)
        assertNull(engine.videoFormat)
    }

    @Test
    fun observersAreRemovedFromTheirSource() {
        val source = ObservableSource()
        val camera = CameraStateObserver()
        val capture = CaptureStateObserver("capture")
        source.observers.addAll(listOf(camera, capture, "other"))
        // Opcodes 13 and 16 each remove their target from the source's observers and leave
        // unrelated entries in place.
        run(13, camera, source)
        run(16, capture, source)
        assertEquals(setOf<Any>("other"), source.observers)
    }

    @Test
    fun captureThreadShutdownStopsOnlyAStartedThread() {
        val thread = HandlerThread("capture").apply { start() }
        val executor = LockedExecutor(Executors.newSingleThreadExecutor())
        val completer = Completer()
        // Opcode 14 with a started thread shuts the executor down, stops the thread and completes
        // the completer.
        run(14, CaptureThreadHost(thread, executor), completer)
        assertTrue(executor.executorService.isShutdown)
        // The join timeout keeps a thread that never stops from hanging the test.
        thread.join(2000)
        assertFalse(thread.isAlive)
        assertTrue(completer.future.isDone)

        val idle = LockedExecutor(Executors.newSingleThreadExecutor())
        val second = Completer()
        // With no thread, the executor keeps running and the completer resolves to null.
        run(14, CaptureThreadHost(null, idle), second)
        assertFalse(idle.executorService.isShutdown)
        assertNull(second.future.get())
    }

    @Test
    fun methodCallRepliesAnswerThePathOrWriteFailed() {
        val answers = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "$errorCode:$errorMessage" }
            override fun notImplemented() {}
        }
        val file = File("shot.png")
        // Opcode 18 answers with the file's absolute path; opcode 19 reports WRITE_FAILED with the
        // exception message.
        run(18, result, file)
        run(19, result, RuntimeException("disk full"))
        assertEquals(listOf(file.absolutePath, "WRITE_FAILED:disk full"), answers)
    }

    @Test
    fun socketBytesReachTheListenerAndItsErrorsAreSwallowed() {
        val got = AtomicReference<ByteArray?>()
        val bytes = byteArrayOf(1, 2)
        run(20, GameWebSocket { got.set(it) }, bytes)
        assertSame(bytes, got.get())
        // Opcode 20 catches the listener's exception, so this run returns normally.
        run(20, GameWebSocket { throw IllegalStateException("bad frame") }, bytes)
    }

    @Test
    fun detectionDetailIsAddedOnlyToACurrentStep() {
        val callback = SudInitCallback()
        // With no current step, opcode 21 adds nothing.
        run(21, callback, NetworkDetectionDetailType.DNS)
        val step = NetworkDetectionStep()
        callback.detectionStep = step
        val before = System.currentTimeMillis()
        // With a step set, one detail of the given type is added, timestamped no earlier than the
        // moment before the call.
        run(21, callback, NetworkDetectionDetailType.DNS)
        val detail = step.detailList.single()
        assertEquals(NetworkDetectionDetailType.DNS, detail.type)
        assertTrue(detail.timestamp >= before)
    }

    /**
     * Records every callback argument in arrival order, so a single list shows both which
     * callbacks ran and what they were given.
     */
    private class Recorder : PictureRequest.Callback {
        val calls = ArrayList<Any?>()
        override fun onCaptureSuccess(image: CapturedImage?) { calls += image }
        override fun onImageSaved(output: SavedImageOutput) { calls += output }
        override fun onPostviewBitmapAvailable(bitmap: Bitmap?) { calls += bitmap }
        override fun onError(failure: CaptureFailure?) { calls += failure }
    }

    /**
     * Wraps a PictureRequest that runs callbacks inline. Setting captureCompleter marks the
     * picture as taken, which the wrapper requires before it delivers results.
     */
    private fun capture(callback: PictureRequest.Callback?, captured: Boolean = true): CaptureCallbackWrapper {
        val pending = PendingCapture(PictureRequest({ it.run() }, callback))
        if (captured) pending.captureCompleter.set(null)
        return CaptureCallbackWrapper(pending)
    }

    @Test
    fun captureResultsReachTheRequestCallback() {
        val recorder = Recorder()
        val image = CapturedImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // Opcodes 22, 24, 23 and 25 deliver the captured image, the postview bitmap, the saved
        // output and the failure to the matching callbacks; 24 and 23 share one wrapper.
        run(22, capture(recorder), image)
        val postview = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val wrapper = capture(recorder)
        run(24, wrapper, postview)
        val saved = SavedImageOutput(null)
        run(23, wrapper, saved)
        val failure = CaptureFailure("failed", null)
        run(25, capture(recorder), failure)
        assertEquals(listOf(image, postview, saved, failure), recorder.calls)
    }

    @Test
    fun captureCallbackRules() {
        val recorder = Recorder()
        // a second final result, or one before the picture was taken, is refused
        val wrapper = capture(recorder)
        run(23, wrapper, SavedImageOutput(null))
        // After 23 has delivered the final result, a 25 on the same wrapper throws.
        assertThrows<IllegalStateException> { run(25, wrapper, CaptureFailure("late", null)) }
        // A capture result that arrives before the picture was taken throws.
        assertThrows<IllegalStateException> { run(22, capture(recorder, captured = false), null) }
        // an aborted capture closes the image and delivers nothing
        val aborted = capture(recorder).apply { pendingCapture.aborted = true }
        val image = CapturedImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // An aborted wrapper recycles the image's bitmap and sends no callback.
        run(22, aborted, image)
        run(23, aborted, SavedImageOutput(null))
        assertTrue(image.bitmap.isRecycled)
        // The single call is the saved output from the first wrapper.
        assertEquals(1, recorder.calls.size)
        // off the main thread the callbacks fail
        val error = AtomicReference<Throwable?>()
        // Runs on a non-main thread, where the thrown error is caught and kept for the check.
        Thread { runCatching { run(24, capture(recorder), null) }.onFailure { error.set(it) } }.apply { start(); join() }
        assertTrue(error.get() is IllegalStateException)
    }

    @Test
    fun missingCallbackAndQueueRemoval() {
        val noCallback = PictureRequest({ it.run() }, null)
        // Opcode 27 fails when the request has no callback, while opcode 28 returns normally
        // without one.
        assertThrows<IllegalStateException> { run(27, noCallback, CaptureFailure("x", null)) }
        run(28, noCallback, null)
        // Opcode 29 throws NullPointerException when either the callback or the argument is null.
        assertThrows<NullPointerException> { run(29, noCallback, SavedImageOutput(null)) }
        assertThrows<NullPointerException> { run(29, PictureRequest({ it.run() }, Recorder()), null) }

        val queue = CaptureQueue()
        val pending = PendingCapture(noCallback)
        queue.pendingCaptures.add(pending)
        // Opcode 26 removes the given pending capture from the queue.
        run(26, queue, pending)
        assertTrue(queue.pendingCaptures.isEmpty())
    }

    /**
     * Passes when the block throws T or a subclass of it. If the block throws nothing, thrown is
     * null and the assertion fails with this message.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        val thrown = runCatching(block).exceptionOrNull()
        assertTrue("expected ${T::class.java.simpleName} but got $thrown", thrown is T)
    }
}
