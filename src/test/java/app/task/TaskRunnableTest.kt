/*
 * Runs TaskRunnable cases for camera, session, observer, transport, executor, fragment, perf,
 * video encoder and audio targets. Camera tests build a CameraControlImpl from shadowed
 * characteristics and feed synthetic capture results through onCaptureResult to settle pending
 * futures. Completers act as result sinks, and failure() unwraps their future's ExecutionException
 * so a test can check the exception type. Most other cases are checked through the target's state
 * right after run returns.
 */
package app.task

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.*
import android.media.*
import android.util.*
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.E_2
import app.audio.*
import app.audio.callback.AudioSourceCallback
import app.camera.base.*
import app.camera.base.StateObserver
import app.camera.core.*
import app.compat.CharacteristicsCompat
import app.concurrent.Completer
import app.control.FallbackSelector
import app.encoder.DataSpace
import app.encoder.DynamicRange
import app.executor.SerialExecutor
import app.multi.wrapper.TaggedHolder
import app.perf.model.AppProcessState
import app.perf.transport.PerfTransport
import app.recorder.*
import app.session.SessionStateCallbackWrapper
import app.transport.TransportContext
import app.transport.TransportEvent
import app.transport.decorating.DefaultBackend
import app.transport.scheduling.EventScheduler
import app.transport.store.EventStore
import app.video.BranchingExecutor
import app.zoom.ZoomStateValue
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.perf.v1.*
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    // Runs each task at once on the submitting thread, which lets tests check camera and recorder
    // state right after run without waiting.
    private val direct = Executor { it.run() }

    private fun run(target: Any?, case: Int, data: Any?, extra: Any?) = TaskRunnable(target, case, data, extra).run()

    // Returns the failure cause, or null when the future succeeded; get() blocks on a future that
    // is not done, so this is meant for completers the run has already settled.
    private fun failure(c: Completer) = try { c.future.get(); null } catch (e: ExecutionException) { e.cause }

    // Zoom ratio 1 to 8, a 4000 by 3000 active array, two AF modes and the given number of AF and
    // AE regions; passing 0 leaves no metering regions, which the focus test uses to get
    // IllegalArgumentException.
    private fun camera(regions: Int = 1): CameraControlImpl {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(chars)
        s.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 8f))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(0, 1))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, regions)
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, regions)
        return CameraControlImpl(CharacteristicsCompat(chars), SerialExecutor(direct))
    }

    private fun <T> result(key: CaptureResult.Key<T>, value: T) = ShadowTotalCaptureResult.newTotalCaptureResult().also {
        Shadow.extract<ShadowCaptureResult>(it).set(key, value)
    }

    @Test
    fun screenFlashGetsA3sDeadlineAndTheListener() {
        var deadline = 0L
        var given: ScreenFlashListener? = null
        val listener = ScreenFlashListener {}
        val done = Completer()
        val before = System.currentTimeMillis()
        run(ScreenFlashTask { t, l -> deadline = t; given = l }, 0, AtomicReference(listener), done)
        // The deadline is taken a little after before, so 3000 ms plus up to 100 ms of test
        // latency is accepted.
        assertTrue(deadline - before in 3000..3100)
        assertSame(listener, given)
        assertTrue(done.future.isDone)
    }

    @Test
    fun focusAndMeteringRulesAndTimeouts() {
        val cc = camera()
        val control = FocusMeteringControl(cc, Executors.newSingleThreadScheduledExecutor())
        // Point at x 0.5, y 0 and size 0.1: on the 4000 by 3000 array the box is 400 wide around x
        // 2000 (1800 to 2200) and 300 tall around the mapped y 375 (225 to 525).
        val top = MeteringPoint(0.5f, 0f, 0.1f)
        // AF, AE and AWB point lists plus a 3000 ms auto-cancel duration, matching the one AE
        // rectangle, zero AWB rectangles and the cancel delay asserted later.
        val action = FocusMeteringAction(listOf(top), listOf(top), emptyList(), 3000L)
        val previous = Completer()
        control.runningActionCompleter = previous
        val inactive = Completer()
        // The control is not active yet, so the action is rejected and the already running
        // completer is kept.
        run(control, 1, action, inactive)
        assertTrue(failure(inactive) is OperationCanceledException)
        assertSame(previous, control.runningActionCompleter)

        val none = FocusMeteringControl(camera(0), control.scheduler).apply { isActive = true }
        val unsupported = Completer()
        run(none, 1, action, unsupported)
        assertTrue(failure(unsupported) is IllegalArgumentException)

        control.isActive = true
        control.previewAspectRatio = Rational(16, 9)
        val started = Completer()
        run(control, 1, action, started)
        assertTrue(failure(previous) is OperationCanceledException)
        // A 16:9 preview shows the middle 3/4 of the 4:3 crop, so its top edge maps to y = 375.
        assertEquals(Rect(1800, 225, 2200, 525), control.afRectangles.single().rect)
        assertEquals(1, control.aeRectangles.size)
        assertEquals(0, control.awbRectangles.size)
        assertTrue(control.isAutoFocusTriggered)
        // The AF timeout of 5000 ms does not come from the action, while the 3000 ms cancel delay
        // does; 200 ms absorbs scheduling time.
        assertEquals(5000.0, control.autoFocusTimeoutHandle!!.getDelay(TimeUnit.MILLISECONDS).toDouble(), 200.0)
        assertEquals(3000.0, control.autoCancelHandle!!.getDelay(TimeUnit.MILLISECONDS).toDouble(), 200.0)
        // A locked-focus AF state settles the running action with true.
        cc.onCaptureResult(result(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED))
        assertEquals(true, started.future.get())

        // The focus timeout of the current action ends it unfocused; a stale one does nothing.
        val timed = Completer()
        // Duration 0 schedules no auto-cancel, so only the focus timeout can end this action.
        run(control, 1, FocusMeteringAction(listOf(top), emptyList(), emptyList(), 0L), timed)
        assertEquals(null, control.autoCancelHandle)
        // focusTimeoutCounter marks the latest action; one less stands for a timeout left over
        // from an earlier action.
        FocusTimeoutTask(0, control.focusTimeoutCounter - 1, control).run()
        assertFalse(timed.future.isDone)
        FocusTimeoutTask(0, control.focusTimeoutCounter, control).run()
        assertEquals(false, timed.future.get())
    }

    @Test
    fun zoomResetsWhenInactiveAndWaitsForTheRatioWhenActive() {
        val cc = camera()
        val config = cc.captureConfig
        val state = config.wordType as ZoomStateImpl
        state.setZoomRatio(4f)
        val target = ZoomStateValue.of(ZoomStateImpl(8f, 1f).apply { setZoomRatio(2f) })
        val inactive = Completer()
        // Case 2 on an inactive config fails with OperationCanceledException and resets the ratio
        // to 1, not to the target 2.
        run(config, 2, target, inactive)
        assertTrue(failure(inactive) is OperationCanceledException)
        assertEquals(1f, state.zoomRatio)

        config.isHit = true
        val active = Completer()
        val before = cc.sessionUpdateId
        run(config, 2, target, active)
        assertEquals(before + 1, cc.sessionUpdateId)
        assertFalse(active.future.isDone)
        // The future stays pending until a capture result reports the target ratio 2.
        cc.onCaptureResult(result(CaptureResult.CONTROL_ZOOM_RATIO, 2f))
        assertTrue(active.future.isDone)
    }

    @Test
    fun sessionCallbackAndRequestMonitor() {
        val prepared = ArrayList<Surface>()
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
            override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) { prepared.add(surface) }
        }
        // allocateInstance creates a CameraCaptureSessionImpl without running any constructor,
        // only so case 3 has a session object to pass along with the surface.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val session = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, Class.forName("android.hardware.camera2.impl.CameraCaptureSessionImpl"))
        val surface = Surface(SurfaceTexture(0))
        run(SessionStateCallbackWrapper(callback), 3, session, surface)
        assertEquals(listOf(surface), prepared)

        val monitor = RequestMonitor()
        val done = SettableFuture.create<Any?>()
        val other = SettableFuture.create<Any?>()
        monitor.requestListeners.addAll(listOf(done, other))
        // Case 6 removes the future given as extra from requestListeners and leaves the others.
        run(monitor, 6, RequestListener(1), done)
        assertEquals(listOf(other), monitor.requestListeners)
    }

    @Test
    fun observerSwapRemovesThePreviousObserver() {
        val holder = TaggedHolder(19)
        val live = holder.secondary as E_2<Any?>
        val seen = ArrayList<String>()
        val first = StateObserver { seen.add("first:$it") }
        val second = StateObserver { seen.add("second:$it") }
        run(holder, 7, null, first)
        // The data names the observer to drop, so first is removed before second is attached and
        // only second sees 5.
        run(holder, 7, first, second)
        live.value = 5
        assertEquals(listOf("second:5"), seen)
    }

    @Test
    fun eventsGoThroughTheRegisteredBackendIntoTheStore() {
        val store = EventStore()
        val scheduler = EventScheduler(store).apply { backendRegistry["cct"] = DefaultBackend() }
        val cct = TransportContext.builder().setBackendName("cct").build()
        val unknown = TransportContext.builder().setBackendName("none").build()
        val event = TransportEvent("t", byteArrayOf(1), 10L)
        run(scheduler, 8, cct, event)
        run(scheduler, 8, unknown, event)
        assertEquals("35", android.database.DatabaseUtils.stringForQuery(store.sqlite.a(), "SELECT value FROM event_metadata WHERE name = ?", arrayOf("sdk-version")))
        // Only the cct context comes back, so the event sent to the unregistered backend was not
        // persisted.
        assertEquals(listOf(cct), app.camera.FaceDetectHandler(0).apply(store.sqlite.a()))
    }

    @Test
    fun branchingExecutorsRunExactlyOneBranch() {
        for ((target, case) in listOf(BranchingExecutor(true) to 11, FallbackSelector(true) to 14)) {
            val ran = ArrayList<String>()
            // With usePrimary true the data runnable runs; after it is set false the extra runs,
            // and each call runs only one of them.
            run(target, case, Runnable { ran.add("primary") }, Runnable { ran.add("fallback") })
            if (target is BranchingExecutor) target.usePrimary = false else (target as FallbackSelector).usePrimary = false
            run(target, case, Runnable { ran.add("primary") }, Runnable { ran.add("fallback") })
            assertEquals(listOf("primary", "fallback"), ran)
        }
    }

    @Test
    fun fragmentTransitionCalls() {
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val child = View(context)
        container.addView(child)
        // startViewTransition before removeView means the child is still transitioning when case
        // 15 runs.
        container.startViewTransition(child)
        container.removeView(child)
        val controller = androidx.fragment.app.f.Controller()
        val info = androidx.fragment.app.f(androidx.fragment.app.f.Operation(controller))
        run(container, 15, child, info)
        assertEquals(listOf(info), controller.completed)
    }

    @Test
    fun perfMetricsAreDispatchedWithTheProcessState() {
        val transport = PerfTransport()
        val metrics = listOf(GaugeMetric("s"), TraceMetric.newBuilder().m("t").build(), NetworkRequestMetric("u", 200))
        // Cases 18, 19 and 20 take gauge, trace and network metrics in that order, each paired
        // with the process state at the same index, so the enum needs at least three values.
        for ((i, m) in metrics.withIndex()) run(transport, 18 + i, m, AppProcessState.values()[i])
        val sent = transport.pending.map { listOf(it.gaugeMetric ?: it.traceMetric ?: it.networkRequestMetric, it.applicationProcessState) }
        assertEquals(metrics.mapIndexed { i, m -> listOf(m, AppProcessState.values()[i]) }, sent)
    }

    // The workaround flag picks the data space: true gives UNSPECIFIED and false ENCODER_DEFAULT,
    // as the surface request test checks.
    private fun recorder(workaround: Boolean) = VideoRecorder(
        { _, config -> config }, SerialExecutor(direct), SerialExecutor(direct),
        E_2(MediaSpec(MediaSpec.VideoSpec(Range(1_000_000, 40_000_000)))), emptyList(), workaround,
    )

    @Test
    fun surfaceRequestConfiguresAnEncoderSession() {
        val rec = recorder(true)
        val request = SurfaceRequest(Size(1280, 720), DynamicRange.SDR, Range(30, 30))
        val old = rec.encoderSession
        run(SurfaceRequestTask(rec), 23, request, Timebase.UPTIME)
        val session = rec.encoderSession
        assertNotSame(old, session)
        assertSame(request, session.surfaceRequest)
        assertEquals(4, session.state)
        val config = rec.encoderConfig!!
        assertEquals("video/avc", config.mimeType)
        assertSame(DataSpace.UNSPECIFIED, config.dataSpace)
        // Bitrate is scaled by pixel count from 14 Mbps at 1920 by 1080: 14000000 times 921600
        // over 2073600 is 6222222, and the Long literal keeps the product from overflowing Int.
        assertEquals((14_000_000L * 1280 * 720 / (1920 * 1080)).toInt(), config.bitrate)

        // While initializing, the same request is not configured again; another one is.
        session.state = 2
        run(SurfaceRequestTask(rec), 23, request, Timebase.UPTIME)
        assertSame(session, rec.encoderSession)
        run(SurfaceRequestTask(rec), 23, SurfaceRequest(Size(640, 480)), Timebase.UPTIME)
        assertNotSame(session, rec.encoderSession)

        val plain = recorder(false)
        run(SurfaceRequestTask(plain), 23, request, Timebase.UPTIME)
        assertSame(DataSpace.ENCODER_DEFAULT, plain.encoderConfig!!.dataSpace)
        // From state 9 a new request throws IllegalStateException instead of creating a session.
        plain.encoderSession.state = 9
        try { run(SurfaceRequestTask(plain), 23, SurfaceRequest(Size(640, 480)), Timebase.UPTIME); fail() } catch (e: IllegalStateException) {}
    }

    @Test
    fun surfaceUpdateCancellationOnlyOnTheMainThread() {
        val observable = LiveObservable()
        val listener = SurfaceUpdateListener {}
        observable.observerRegistry.observers.add(listener)
        observable.activeObservers.add(listener)
        val cancelled = AtomicBoolean(false)
        // Case 24 on the main thread sets the flag and removes the listener from both the registry
        // and the active set.
        run(cancelled, 24, observable, listener)
        assertTrue(cancelled.get())
        assertTrue(observable.observerRegistry.observers.isEmpty() && observable.activeObservers.isEmpty())

        var error: Throwable? = null
        // Off the main thread the same case throws IllegalStateException, which is captured here
        // and checked after join.
        val t = Thread { try { run(AtomicBoolean(), 24, observable, listener) } catch (e: Throwable) { error = e } }
        t.start(); t.join()
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun audioCallbacksFollowTheSourceAndStreamState() {
        val source = AudioSource()
        val executor = SerialExecutor(direct)
        val callback = object : AudioSourceCallback {
            override fun onSilenceStateChanged(silenced: Boolean) {}
            override fun onError(error: Throwable) {}
        }
        run(source, 26, executor, callback)
        assertSame(callback, source.sourceCallback)
        source.state = 2
        try { run(source, 26, executor, callback); fail() } catch (e: AssertionError) {}

        // 16000 Hz mono 16-bit audio is 32000 bytes a second, so the 3200-byte buffer holds 100
        // ms.
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200)
        val owner = AudioRecorderSource(AudioStream(record))
        val streamCallback = AudioStreamCallback {}
        // Case 27 registers a recording callback on the stream; a second call with the same
        // callback keeps the first registration.
        run(owner, 27, streamCallback, executor)
        val registered = owner.stream.recordingCallback!!
        run(owner, 27, streamCallback, executor)
        assertSame(registered, owner.stream.recordingCallback)
        owner.stream.isStarted.set(true)
        try { run(owner, 27, streamCallback, executor); fail() } catch (e: IllegalStateException) {}
    }
}
