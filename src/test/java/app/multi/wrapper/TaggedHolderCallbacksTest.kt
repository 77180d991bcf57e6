/*
 * These tests cover TaggedHolder, a callback object built from an integer tag, a target and one
 * more value, whose callbacks act on that target. Each test wires a target, wraps it in
 * TaggedHolders, fires onSuccess, onFailure or another callback, and checks what state the target
 * is left in. The areas covered are camera closing, capture and processing requests, encoder
 * setup, engine core checks, network detection, login, downloads and tasks. Reports sent through
 * ResultCallback are collected in the shared outcomes list. Reports posted to the main looper show
 * up there only after idle().
 */
package app.multi.wrapper

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.*
import androidx.lifecycle.E_2
import app.capture.CaptureFailure
import app.login.LoginRequest
import android.util.*
import app.camera.base.Timebase
import app.camera.core.SurfaceRequest
import app.executor.SerialExecutor
import app.recorder.*
import app.task.TaskRunnable
import backends.BackendRegistry
import callback.ResultCallback
import camera2.*
import camera2.CameraController.InternalState
import capture.*
import cameraimpl.CaptureConfigEntry
import com.google.android.gms.tasks.TaskCompletionSource
import contexts.ContextHolder
import detection.*
import downloads.DownloadProcessor
import encoders.*
import android.media.*
import com.google.common.util.concurrent.SettableFuture
import org.robolectric.shadows.*
import engines.EngineLoader
import login.LoginHandler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preload.*
import providers.ProviderApi
import recording.RecorderState
import recording.RecordingRecord
import registry.RequestTracker
import runtimes.RuntimeLoader
import tasks.TaskTracker
import tech.sud.gip.core.GameInfo
import tech.sud.gip.core.network.detection.*
import java.io.File
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class TaggedHolderCallbacksTest {
    // Runs each task on the calling thread, so executor work is done before the call returns.
    private val direct = Executor(Runnable::run)
    private val context = RuntimeEnvironment.getApplication()
    // Collects every ResultCallback report in order, as "ok msg" or "fail code msg".
    private val outcomes = ArrayList<String>()
    private val listener = object : ResultCallback {
        override fun onSuccess(msg: String?) { outcomes.add("ok $msg") }
        override fun onFailure(code: Int, msg: String?) { outcomes.add("fail $code $msg") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun closedSessionClosesTheDeviceOnlyAfterTheLastOne() {
        val manager = context.getSystemService(CameraManager::class.java)!!
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val controller = CameraController("0")
        // Opens the shadow camera so that the controller holds a real CameraDevice. onOpened runs
        // only once idle() drains the main looper.
        manager.openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { controller.cameraDevice = camera }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        }, null)
        idle()
        val (first, second) = SessionEntry(null) to SessionEntry(null)
        // In the CLOSING state with two sessions pending, the device survives the first session's
        // close. It is closed and cleared only when the second, last session closes.
        controller.state = InternalState.CLOSING
        controller.pendingCloseSessions += listOf(first, second)
        TaggedHolder(1, controller, first).onSuccess(null as Any?)
        // Read here, after the first close, to show the device is still set.
        val device = controller.cameraDevice!!
        TaggedHolder(1, controller, second).onSuccess(null as Any?)
        assertNull(controller.cameraDevice)
        // In the REOPENING state, the last session's close only empties the pending list. The
        // device is kept, checked by identity.
        controller.state = InternalState.REOPENING
        controller.cameraDevice = device
        controller.pendingCloseSessions += first
        TaggedHolder(1, controller, first).onSuccess(null as Any?)
        assertTrue(controller.cameraDevice === device && controller.pendingCloseSessions.isEmpty())
    }

    @Test
    fun captureRequestFailuresGoToTheErrorEdgeUnlessAborted() {
        val errors = ArrayList<RequestError>()
        var finished = 0
        val state = RequestState()
        // Every onFailure and onSuccess call goes to the first lambda, which counts finished.
        // Errors reach the CaptureInput through the link.
        val task = CaptureRequestTask({ finished++ }, CaptureRequestTask.Link(CaptureInput { errors.add(it) }))
        val holder = TaggedHolder(17, task, ValueHolder(arrayListOf(CaptureConfigEntry(7)), state, 0))
        // A plain exception becomes a RequestError with message "Failed to submit capture
        // request". A CaptureFailure keeps its own message. Both carry request id 7 from the
        // config entry.
        holder.onFailure(RuntimeException("boom"))
        holder.onFailure(CaptureFailure("own", null))
        // Once the state is aborted, a failure adds no error. Four callbacks fire here, yet
        // finished ends at 3.
        state.aborted = true
        holder.onFailure(RuntimeException())
        holder.onSuccess(null as Any?)
        assertEquals(listOf(7, 7), errors.map { it.requestId })
        assertEquals(listOf("Failed to submit capture request", "own"), errors.map { it.failure.message })
        assertEquals(3, finished)

        val request = ProcessingRequest(3)
        val pending = ValueHolder(null, "waiting", 0)
        val tracker = RequestTracker(request, pending)
        // A tag 16 failure clears the tracker only for the current request. ProcessingRequest(4)
        // leaves request 3 in place. A failure for request 3 clears both currentRequest and
        // pending's second value.
        TaggedHolder(16, tracker, ProcessingRequest(4)).onFailure(RuntimeException())
        assertSame(request, tracker.currentRequest)
        TaggedHolder(16, tracker, request).onFailure(RuntimeException())
        assertTrue(tracker.currentRequest == null && pending.second == null)
    }

    @Test
    fun encoderSetupRetriesThenErrorsAndReleasesTheOldEncoder() {
        val format = MediaFormat.createAudioFormat("audio/raw", 8000, 1)
        // One codec named e with an 8 kHz mono audio/raw capability lets createByCodecName
        // succeed.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("e").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build())
        val encoder = EncoderImpl(MediaCodec.createByCodecName("e"), format)
        val spec = E_2(MediaSpec(MediaSpec.VideoSpec(Range(1_000_000, 40_000_000))))
        // The encoder factory always throws, so every setup fails. maxRetries = 1 allows one
        // retry.
        val recorder = VideoRecorder({ _, _ -> throw IllegalStateException("no codec") }, direct, SerialExecutor(direct), spec, emptyList(), false)
        val task = SurfaceRequestTask(recorder).apply { maxRetries = 1 }
        val pending = RecordingRecord("out")
        recorder.pendingRecording = pending
        recorder.setState(RecorderState.PENDING_RECORDING)
        val request = SurfaceRequest(Size(640, 480))
        // Tag 23 runs the setup for the surface request. After the retry, the recorder holds a new
        // session for the same request, is in ERROR, has dropped the pending recording and has
        // finalized it with code 7.
        TaskRunnable(task, 23, request, Timebase.UPTIME).run()
        val first = recorder.encoderSession
        task.retryFuture!!.get()
        assertTrue(recorder.encoderSession !== first && recorder.encoderSession.surfaceRequest === request)
        assertTrue(recorder.state == RecorderState.ERROR && recorder.pendingRecording == null)
        assertEquals(7, pending.finalizeCode)

        recorder.pendingRecording = pending
        recorder.setState(RecorderState.PENDING_RECORDING)
        val ready = SettableFuture.create<Any>()
        // A working encoder and a ready future are set on the session by hand.
        val session = recorder.encoderSession.apply { this.encoder = encoder; readyFuture = ready }
        val holder = TaggedHolder(28, task, session)
        // A tag 28 success moves the recorder to RECORDING, makes the pending recording in
        // progress and leaves encoder.state at 1.
        holder.onSuccess(encoder)
        assertTrue(recorder.state == RecorderState.RECORDING && recorder.inProgressRecording === pending && encoder.state == 1)
        pending.isPersistent = true // set up again with a new surface: the encoder restarts
        recorder.videoEncoder = null; encoder.pause()
        // With a persistent recording and no video encoder set, a second success restarts the
        // paused encoder.
        holder.onSuccess(encoder)
        assertEquals(1, encoder.state)
        recorder.releaseFuture = CompletableFuture<Unit>()
        // Completing the ready future sets encoder.state to 3, cancels the pending releaseFuture
        // and records the session as lastSession.
        ready.set(encoder)
        assertTrue(encoder.state == 3 && recorder.releaseFuture!!.isCancelled && recorder.lastSession === session)
    }

    @Test
    fun coreInstallCheckLoadsByEngineAndStopsWhenDone() {
        val core = File.createTempFile("core", ".zip")
        // Each task pairs a named EngineLoader with a RuntimeLoader and reports to listener.
        fun task() = PreloadTask(EngineLoader("engine") to RuntimeLoader(), listener)
        fun game(engine: Int) = GameInfo().apply { mgId = 42; this.engine = engine }
        val loaded = task()
        // Engine 1 with an existing core file reports ok for game 42, plus one report whose
        // ret_code is 0.
        TaggedHolder(0, loaded, game(1)).onCoreInstallChecked(core.path, "", false)
        assertEquals(0, loaded.reports.single().extras["ret_code"])
        // A path that does not exist fails with -2, and the message includes that path. Engine 9
        // fails with -1.
        TaggedHolder(0, task(), game(5)).onCoreInstallChecked(core.path + ".none", "", false)
        TaggedHolder(0, task(), game(9)).onCoreInstallChecked(core.path, "", false)
        // Of the two calls whose last argument is true, only one adds an outcome: six calls
        // produce five reports.
        TaggedHolder(0, task(), game(9)).onCoreInstallChecked(core.path, "", true)
        TaggedHolder(0, loaded, game(1)).onCoreInstallChecked(core.path, "", true)
        // With no game, setDataSource fails with -1 and the given name as its message.
        TaggedHolder(0, task(), null).setDataSource("pkg.zip")
        val missing = "fail -2 runtime core not found: ${core.path}.none"
        assertEquals(listOf("ok 42", missing, "fail -1 \u4e0d\u652f\u6301engine=9", "ok 42", "fail -1 pkg.zip"), outcomes)
    }

    @Test
    fun detectionStepsReportOnTheMainThread() {
        // A detection task over 2 steps, whose reports are posted to the main looper.
        val task = DetectionTask(2, listener)
        val steps = List(2) { NetworkDetectionStep() }
        TaggedHolder(0, task, StepHolder(steps[0])).onSuccess("")
        idle()
        // One step done out of two reports nothing.
        assertTrue(outcomes.isEmpty())
        TaggedHolder(0, task, StepHolder(steps[1])).onFailure(5, "timeout")
        // The failure stores code 5 in the step's result.
        assertEquals(5, steps[1].result!!.code)
        // The second step's later success gives "ok 2/2" after idle(), and that step ends
        // COMPLETED despite its earlier failure.
        TaggedHolder(0, task, StepHolder(steps[1])).onSuccess("")
        idle()
        assertEquals(listOf("fail 5 timeout", "ok 2/2"), outcomes)
        assertEquals(NetworkDetectionStatus.COMPLETED, steps[1].status)
    }

    @Test
    fun loginDownloadTaskAndFutureCallbacksHandTheirResultsOn() {
        // The access_token from the bundle reaches the lambda with a null error before the call
        // returns.
        TaggedHolder(0, LoginRequest("app", setOf("email"), "auth-1"), LoginHandler())
            .onLoginResult(Bundle().apply { putString("access_token", "t0k") }) { token, error -> outcomes += "$token $error" }
        assertEquals(listOf("t0k null"), outcomes)

        // onProcessed hands "done" to the lambda through the main looper, so only the login entry
        // is present until idle().
        TaggedHolder(0, DownloadProcessor(DownloadEntry(7, "pkg", "dir")) { outcomes += "$it" }, null).onProcessed("done")
        assertEquals(1, outcomes.size)
        idle()
        assertEquals("done", outcomes.last())

        val source = TaskCompletionSource<Any?>()
        val tracker = TaskTracker().apply { pending += source }
        // onComplete removes the completed source from the tracker's pending list.
        TaggedHolder(0, source, tracker).onComplete(source.task)
        assertTrue(tracker.pending.isEmpty())

        // Tag 14 builds a future from the ProviderApi and ContextHolder. With an empty
        // BackendRegistry its result is null.
        assertNull(TaggedHolder(14, ProviderApi { BackendRegistry(emptyMap()) }, ContextHolder(context)).createFuture()!!.get())
    }
}
