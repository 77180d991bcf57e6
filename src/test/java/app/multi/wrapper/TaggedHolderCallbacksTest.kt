package app.multi.wrapper

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration
import android.os.*
import android.view.Surface
import androidx.lifecycle.E_2
import app.capture.CaptureFailure
import app.login.LoginRequest
import app.recorder.SurfaceRequestTask
import app.recorder.VideoRecorder
import app.video.Recording
import backends.BackendRegistry
import callback.ResultCallback
import camera2.CameraController
import camera2.CameraController.InternalState
import camera2.SessionEntry
import capture.*
import cameraimpl.CaptureConfigEntry
import contexts.ContextHolder
import detection.DetectionTask
import detection.StepHolder
import downloads.DownloadProcessor
import encoders.EncoderHandle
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
import tech.sud.gip.core.GameInfo
import tech.sud.gip.core.network.detection.*
import java.io.File
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class TaggedHolderCallbacksTest {
    private val direct = Executor(Runnable::run)
    private val outcomes = ArrayList<String>()
    private val listener = object : ResultCallback {
        override fun onSuccess(msg: String?) { outcomes.add("ok $msg") }
        override fun onFailure(code: Int, msg: String?) { outcomes.add("fail $code $msg") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun closedSessionClosesTheDeviceOnlyAfterTheLastOne() {
        val controller = CameraController("0")
        val device = FakeDevice()
        val (first, second) = SessionEntry(null) to SessionEntry(null)
        controller.state = InternalState.CLOSING
        controller.cameraDevice = device
        controller.pendingCloseSessions += listOf(first, second)
        TaggedHolder(1, controller, first).onSuccess(null as Any?)
        assertFalse(device.closed)
        TaggedHolder(1, controller, second).onSuccess(null as Any?)
        assertTrue(device.closed)
        assertNull(controller.cameraDevice)

        controller.state = InternalState.REOPENING
        controller.cameraDevice = device
        controller.pendingCloseSessions += first
        TaggedHolder(1, controller, first).onSuccess(null as Any?)
        assertSame(device, controller.cameraDevice)
    }

    @Test
    fun captureRequestFailuresGoToTheErrorEdgeUnlessAborted() {
        val errors = ArrayList<RequestError>()
        var finished = 0
        val task = CaptureRequestTask({ finished++ }, CaptureRequestTask.Link(CaptureInput { errors.add(it) }))
        val state = RequestState()
        val holder = TaggedHolder(17, task, ValueHolder(arrayListOf(CaptureConfigEntry(7)), state, 0))
        holder.onFailure(RuntimeException("boom"))
        assertEquals(7, errors.single().requestId)
        assertEquals("Failed to submit capture request", errors.single().failure.message)
        holder.onFailure(CaptureFailure("own", null))
        assertEquals("own", errors[1].failure.message)
        state.aborted = true
        holder.onFailure(RuntimeException())
        holder.onSuccess(null as Any?)
        assertEquals(2, errors.size)
        assertEquals(3, finished)

        val request = ProcessingRequest(3)
        val pending = ValueHolder(null, "waiting", 0)
        val tracker = RequestTracker(request, pending)
        TaggedHolder(16, tracker, ProcessingRequest(4)).onFailure(RuntimeException())
        assertSame(request, tracker.currentRequest)
        TaggedHolder(16, tracker, request).onFailure(RuntimeException())
        assertNull(tracker.currentRequest)
        assertNull(pending.second)
    }

    @Test
    fun encoderSetupRetriesThenErrorsAndReleasesTheOldEncoder() {
        val recorder = VideoRecorder({ _, _ -> Any() }, direct, direct, E_2(), emptyList(), false)
        val task = SurfaceRequestTask(recorder).apply { maxRetries = 1 }
        val session = Recording({ _, _ -> Any() }, direct, direct)
        val holder = TaggedHolder(28, task, session)
        holder.onFailure(IllegalStateException("no codec"))
        assertEquals(1, task.retryCount)
        assertTrue(task.retryFuture!!.cancel(false))

        val pending = RecordingRecord("out")
        recorder.pendingRecording = pending
        recorder.setState(RecorderState.PENDING_RECORDING)
        holder.onFailure(IllegalStateException("no codec"))
        assertEquals(RecorderState.ERROR, recorder.state)
        assertEquals(7, pending.finalizeCode)
        assertNull(recorder.pendingRecording)

        val old = object : EncoderHandle { var released = false; override fun release() { released = true } }
        val previous = Recording({ _, _ -> Any() }, direct, direct).apply { encoder = old }
        recorder.releaseFuture = CompletableFuture<Unit>()
        TaggedHolder(27, recorder, previous).onSuccess(old)
        assertTrue(old.released && recorder.releaseFuture!!.isCancelled)
        assertEquals(-1, recorder.streamId)
    }

    @Test
    fun coreInstallCheckLoadsByEngineAndStopsWhenDone() {
        val core = File.createTempFile("core", ".zip")
        fun task() = PreloadTask(EngineLoader("engine") to RuntimeLoader(), listener)
        fun game(engine: Int) = GameInfo().apply { mgId = 42; this.engine = engine }
        val loaded = task()
        TaggedHolder(0, loaded, game(1)).onCoreInstallChecked(core.path, "", false)
        assertEquals(0, loaded.reports.single().extras["ret_code"])
        TaggedHolder(0, task(), game(5)).onCoreInstallChecked(core.path + ".none", "", false)
        TaggedHolder(0, task(), game(9)).onCoreInstallChecked(core.path, "", false)
        TaggedHolder(0, task(), game(9)).onCoreInstallChecked(core.path, "", true)
        TaggedHolder(0, loaded, game(1)).onCoreInstallChecked(core.path, "", true)
        TaggedHolder(0, task(), null).setDataSource("pkg.zip")
        assertEquals(
            listOf("ok 42", "fail -2 runtime core not found: ${core.path}.none", "fail -1 \u4e0d\u652f\u6301engine=9", "ok 42", "fail -1 pkg.zip"),
            outcomes,
        )
    }

    @Test
    fun detectionStepsReportOnTheMainThread() {
        val task = DetectionTask(2, listener)
        val steps = List(2) { NetworkDetectionStep() }
        TaggedHolder(0, task, StepHolder(steps[0])).onSuccess("")
        idle()
        assertTrue(outcomes.isEmpty())
        TaggedHolder(0, task, StepHolder(steps[1])).onFailure(5, "timeout")
        TaggedHolder(0, task, StepHolder(steps[1])).onSuccess("")
        idle()
        assertEquals(listOf("fail 5 timeout", "ok 2/2"), outcomes)
        assertEquals(NetworkDetectionStatus.COMPLETED, steps[1].status)
        assertEquals("success", (steps[1].result as NetworkDetectionStepResult).msg)
    }

    @Test
    fun loginDownloadAndFutureCallbacksHandTheirResultsOn() {
        val responses = ArrayList<String?>()
        val request = LoginRequest("app", setOf("email"), "auth-1")
        val login = TaggedHolder(0, request, LoginHandler())
        login.onLoginResult(Bundle().apply { putString("access_token", "t0k") }) { token, error -> responses += token ?: error }
        login.onLoginResult(Bundle()) { token, error -> responses += token ?: error }
        assertEquals(listOf("t0k", "Missing access token for auth-1"), responses)

        var processed: Any? = null
        TaggedHolder(0, DownloadProcessor(DownloadEntry(7, "pkg", "dir")) { processed = it }, null).onProcessed("done")
        assertNull(processed)
        idle()
        assertEquals("done", processed)

        val ok = TaggedHolder(14, ProviderApi { BackendRegistry(emptyMap()) }, ContextHolder(RuntimeEnvironment.getApplication()))
        assertNull(ok.createFuture()!!.get())
        val broken = TaggedHolder(14, ProviderApi { error("no registry") }, ContextHolder(RuntimeEnvironment.getApplication()))
        assertThrows(ExecutionException::class.java) { broken.createFuture()!!.get() }
    }

    class FakeDevice : CameraDevice() {
        var closed = false
        override fun close() { closed = true }
        override fun getId() = "0"
        override fun createCaptureRequest(t: Int) = no()
        override fun createReprocessCaptureRequest(r: TotalCaptureResult) = no()
        override fun createCaptureSession(o: List<Surface>, c: Callback, h: Handler?) = no()
        override fun createCaptureSessionByOutputConfigurations(o: List<OutputConfiguration>, c: Callback, h: Handler?) = no()
        override fun createReprocessableCaptureSession(i: InputConfiguration, o: List<Surface>, c: Callback, h: Handler?) = no()
        override fun createReprocessableCaptureSessionByConfigurations(i: InputConfiguration, o: List<OutputConfiguration>, c: Callback, h: Handler?) = no()
        override fun createCustomCaptureSession(i: InputConfiguration?, o: List<OutputConfiguration>, m: Int, c: Callback, h: Handler?) = no()
        override fun createConstrainedHighSpeedCaptureSession(o: List<Surface>, c: Callback, h: Handler?) = no()
        private fun no(): Nothing = throw UnsupportedOperationException()
    }
}

private typealias Callback = android.hardware.camera2.CameraCaptureSession.StateCallback
