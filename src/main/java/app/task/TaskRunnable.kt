/*
 * Bundles many small deferred jobs into one Runnable: each instance stores a case number and up to
 * three untyped arguments, and run() casts them back to the types that case expects before doing
 * the work. The cases cover camera focus, metering and zoom requests, login result checks,
 * transport event scheduling, file hash checks, emoji font loading, executor branching,
 * performance metric dispatch, video encoder session setup, audio callback registration and
 * Firebase plugin calls. The constructors only store the four fields. If the case number does not
 * match the argument types, the error shows up as a ClassCastException when run() executes, not at
 * construction.
 */
package app.task

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk

import app.asr.AsrAsyncClient
import app.asr.AsrCallback
import app.asr.model.AsrResponse
import app.async.FutureAdapter
import app.audio.AudioRecorderSource
import app.audio.AudioSource
import app.audio.RecordingCallback
import app.audio.callback.AudioSourceCallback
import app.audio.compat.AudioRecordCompat
import app.camera.CaptureConfig
import app.camera.FaceDetectHandler
import app.camera.TaggedTask
import app.camera.base.LiveObservable
import app.camera.base.ObservableBase
import app.camera.base.StateObserver
import app.camera.base.Timebase
import app.camera.core.FocusMeteringAction
import app.camera.core.OperationCanceledException
import app.camera.core.SurfaceRequest
import app.concurrent.Completer
import app.concurrent.CompleterFuture
import app.config.ConfigSnapshot
import app.control.FallbackSelector
import emoji.FontRequestWorker
import app.emoji.LoadCallback
import app.encoder.DataSpace
import app.encoder.EncoderConfig
import app.encoder.EncoderConfigBuilder
import app.executor.SerialExecutor
import app.firebase.AppHandle
import app.font.FontRequests
import app.futures.FailedFuture
import app.futures.FutureUtils
import handlers.MultiTypeHandler
import app.hash.FileHashes
import app.logging.CameraLog
import app.login.LoginRequest
import app.login.NativeLoginHandler
import app.login.WebLoginHandler
import app.multi.wrapper.TaggedHolder
import app.perf.PerfSession
import app.perf.model.AppProcessState
import app.perf.transport.PerfTransport
import app.checks.SudErrorMapper
import app.quirk.VideoQuirks
import app.recorder.AudioStreamCallback
import app.recorder.MediaSpec
import app.recorder.SessionFutureResolver
import app.recorder.SurfaceRequestTask
import app.recorder.SurfaceUpdateListener
import app.recorder.VideoRecorder
import app.recorder.config.DefaultEncoderConfigSupplier
import app.recorder.config.VideoMimeResolver
import app.sdk.SdkException
import app.sdk.SdkServiceException
import app.session.SessionStateCallbackWrapper
import app.supplier.TaggedSupplier
import app.tasks.HashCheckResultTask
import app.tasks.SessionCallback
import app.threads.ThreadChecks
import app.transport.EmojiFontLoader
import app.transport.TransportContext
import app.transport.TransportEvent
import app.transport.decorating.DefaultBackend
import app.transport.scheduling.EventScheduler
import app.transport.store.EventStore
import app.video.BranchingExecutor
import app.video.OutputConsumer
import app.video.Recording
import app.zoom.ZoomStateValue

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.perf.v1.TraceMetric

import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import tech.sud.gip.base.ThreadUtils
import tech.sud.logger.LogUtils

/**
 * The fields are set once in a constructor and never change. target, data and extra have no fixed
 * meaning: each branch of run() reads them differently, for example as control, action and
 * Completer in case 1.
 */
class TaskRunnable : Runnable {
    @JvmField
    val caseIndex: Int
    @JvmField
    val target: Any?
    @JvmField
    val data: Any?
    @JvmField
    val extra: Any?

    override fun run() {
        // Each branch works only on the objects passed in. No branch reads state left by another
        // instance of this class.
        when (this.caseIndex) {
            // Asks the screen flash to apply itself with a deadline three seconds from now. It
            // passes whatever listener the AtomicReference holds at this moment, which may be
            // null. The Completer is set to null as soon as applyScreenFlash returns.
            0 -> {
                val flashTask = target as ScreenFlashTask
                CameraLog.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val currentTimeMillis = System.currentTimeMillis()
                // For example, if currentTimeMillis is 1,000,000, then 3 seconds converts to 3000
                // ms and the expiration is 1,003,000.
                val expirationTimeMillis = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis
                flashTask.screenFlash.applyScreenFlash(
                    expirationTimeMillis,
                    (data as AtomicReference<ScreenFlashListener?>).get()
                )
                (extra as Completer).set(null)
            }

            // Starts a focus and metering action. It turns the action's AF, AE and AWB points into
            // metering rectangles, supersedes any action or cancel still running, installs the new
            // rectangles and arms the timeout tasks. The Completer is not finished here on
            // success; it is stored in runningActionCompleter.
            1 -> {
                val control = target as FocusMeteringControl
                val completer = extra as Completer
                val action = data as FocusMeteringAction
                // Fails fast when the camera is inactive, before any listener, handle or rectangle
                // on the control is touched.
                if (!control.isActive) {
                    completer.setException(OperationCanceledException("Camera is not active."))
                    return
                }

                // The crop sensor region from the zoom implementation is passed to every
                // getMeteringRectangles call below as the bounding rectangle.
                val rect = (control.cameraControl.captureConfig.numberList as ZoomImpl).getCropSensorRegion()
                var rational = control.previewAspectRatio
                // When no preview aspect ratio is known, the ratio of the crop region is used
                // instead. For example, a 4000x3000 crop gives Rational(4000, 3000).
                if (rational == null) {
                    rational = (control.cameraControl.captureConfig.numberList as ZoomImpl).getCropSensorRegion().let {
                        Rational(
                            it.width(),
                            it.height()
                        )
                    }
                }

                val afPoints = action.afPoints
                // If the camera characteristics lack this key, the elvis operator below turns the
                // null into 0. The AE and AWB lookups that follow handle a missing key the same
                // way.
                val maxAfRegions =
                    control.cameraControl.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                val afRegions =
                    control.getMeteringRectangles(afPoints, maxAfRegions ?: 0, rational, rect, 1)
                val aePoints = action.aePoints
                val maxAeRegions =
                    control.cameraControl.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                val aeRegions =
                    control.getMeteringRectangles(aePoints, maxAeRegions ?: 0, rational, rect, 2)
                val awbPoints = action.awbPoints
                val maxAwbRegions =
                    control.cameraControl.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                val awbRegions =
                    control.getMeteringRectangles(awbPoints, maxAwbRegions ?: 0, rational, rect, 4)
                // The request is rejected only when all three lists are empty. A single usable
                // kind of region is enough to go on.
                if (afRegions.isEmpty() && aeRegions.isEmpty() && awbRegions.isEmpty()) {
                    completer.setException(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                    return
                }

                // Supersedes an earlier action. Its focus listener is detached, and its pending
                // Completer fails with OperationCanceledException, so the earlier caller does not
                // wait forever.
                control.cameraControl.removeCaptureResultListener(control.sessionListenerForFocus)
                if (control.runningActionCompleter != null) {
                    control.runningActionCompleter!!.setException(OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                    control.runningActionCompleter = null
                }
                // A pending cancel request is superseded the same way: its listener is detached
                // and its Completer fails.
                control.cameraControl.removeCaptureResultListener(control.sessionListenerForCancel)
                if (control.runningCancelCompleter != null) {
                    control.runningCancelCompleter!!.setException(OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                    control.runningCancelCompleter = null
                }
                // Stops the earlier action's scheduled auto-cancel so that it cannot fire against
                // the new action.
                if (control.autoCancelHandle != null) {
                    control.autoCancelHandle!!.cancel(true)
                    control.autoCancelHandle = null
                }
                // From here on the control owns the new Completer; the lines below do not complete
                // it.
                control.runningActionCompleter = completer
                val emptyArray = FocusMeteringControl.EMPTY_RECTANGLES
                // Calling toArray with the shared empty array returns a new array sized to each
                // list. For example, two AF regions give an array of length 2.
                val afRectangles = afRegions.toArray(emptyArray)
                val aeRectangles = aeRegions.toArray(emptyArray)
                val awbRectangles = awbRegions.toArray(emptyArray)
                // The listener and auto-cancel handle were already cleared above, so these steps
                // normally find nothing to do.
                control.cameraControl.removeCaptureResultListener(control.sessionListenerForFocus)
                if (control.autoCancelHandle != null) {
                    control.autoCancelHandle!!.cancel(true)
                    control.autoCancelHandle = null
                }
                // The previous focus timeout is cleared only here, so an older timeout task cannot
                // act on the new action.
                if (control.autoFocusTimeoutHandle != null) {
                    control.autoFocusTimeoutHandle!!.cancel(true)
                    control.autoFocusTimeoutHandle = null
                }
                control.afRectangles = afRectangles
                control.aeRectangles = aeRectangles
                control.awbRectangles = awbRectangles
                val sessionUpdateId: Long
                // With at least one AF rectangle, focus is marked pending and an AF trigger is
                // sent after the session update. With none, focus counts as already completed but
                // not successful, and no trigger is sent.
                if (afRectangles.size > 0) {
                    control.isAutoFocusTriggered = true
                    control.isFocusCompleted = false
                    control.isFocusSuccessful = false
                    // The id returned by this session update is passed to the FocusResultListener
                    // created below.
                    sessionUpdateId = control.cameraControl.updateSessionConfig()
                    control.triggerAutoFocus(true)
                } else {
                    control.isAutoFocusTriggered = false
                    control.isFocusCompleted = true
                    control.isFocusSuccessful = false
                    sessionUpdateId = control.cameraControl.updateSessionConfig()
                }
                control.afStateCounter = 0
                // The second argument is true only when getSupportedAfMode(1) returns 1.
                control.sessionListenerForFocus = FocusResultListener(
                    control,
                    control.cameraControl.getSupportedAfMode(1) == 1,
                    sessionUpdateId
                )
                control.cameraControl.addCaptureResultListener(control.sessionListenerForFocus)

                // The counter is incremented before use, so each action gets a fresh id, and both
                // scheduled tasks carry that same id. For example, a counter of 4 becomes 5, and
                // both tasks get 5.
                val actionId = ++control.focusTimeoutCounter
                // The first task type is always scheduled, 5000 ms from now, whatever the action's
                // settings.
                control.autoFocusTimeoutHandle = control.scheduler.schedule(
                    FocusTimeoutTask(0, actionId, control),
                    5000L,
                    TimeUnit.MILLISECONDS
                )
                val autoCancelDuration = action.autoCancelDurationMillis
                // If autoCancelDurationMillis is zero or negative, no auto-cancel task is
                // scheduled and the action stays in place until something else replaces or cancels
                // it.
                if (autoCancelDuration > 0L) {
                    control.autoCancelHandle = control.scheduler.schedule(
                        FocusTimeoutTask(1, actionId, control),
                        autoCancelDuration,
                        TimeUnit.MILLISECONDS
                    )
                }
            }

            // Applies a zoom ratio request. When isHit is false, the zoom state is reset to ratio
            // 1.0, the new state is published, and the Completer fails. Otherwise the ratio goes
            // to the zoom implementation together with the Completer, and the session config is
            // updated.
            2 -> {
                val zoomControl = target as CaptureConfig
                val completer = extra as Completer
                val zoomValue = data as ZoomStateValue
                if (!zoomControl.isHit) {
                    // The reset and the copy both happen while the lock on the state object is
                    // held, so the published value reflects ratio 1.0 even if another thread
                    // changes the state right after. The observers are then updated outside the
                    // lock.
                    val stateValue = synchronized(zoomControl.wordType as ZoomStateImpl) {
                        (zoomControl.wordType as ZoomStateImpl).setZoomRatio(1.0f)
                        ZoomStateValue.copyOf(zoomControl.wordType as ZoomStateImpl)
                    }
                    zoomControl.updateLiveData(stateValue)
                    completer.setException(OperationCanceledException("Camera is not active."))
                    return
                }

                (zoomControl.numberList as ZoomImpl).setZoomRatio(zoomValue.zoomRatio, completer)
                (zoomControl.keyWord as CameraControlImpl).updateSessionConfig()
            }

            // Forwards onSurfacePrepared to the wrapped callback, taking the session from data and
            // the surface from extra.
            3 -> {
                val wrapper = target as SessionStateCallbackWrapper
                wrapper.callback.onSurfacePrepared(data as CameraCaptureSession, extra as Surface)
            }

            // Checks a web login result. On success, onComplete gets the bundle and a null error.
            // On SdkException it gets a null bundle and the exception, so exactly one of the two
            // is non-null.
            4 -> {
                val owner = target as WebLoginHandler
                val request = data as LoginRequest
                val resultData = extra as Bundle
                try {
                    owner.checkValues(request, resultData)
                    owner.onComplete(request, resultData, null)
                } catch (e: SdkException) {
                    owner.onComplete(request, null, e)
                }
            }

            // Checks a native login result. A SdkServiceException reports the backend error's
            // type, message and code, with the code converted to a string. Any other SdkException
            // reports only its message, with null for the type and the code.
            5 -> {
                val owner = target as NativeLoginHandler
                val request = data as LoginRequest
                val resultData = extra as Bundle
                try {
                    owner.checkExtras(request, resultData)
                    owner.onSuccess(request, resultData)
                } catch (e: SdkServiceException) {
                    val backendError = e.requestError
                    owner.onFailure(
                        request,
                        backendError.errorType,
                        backendError.getErrorMessage(),
                        backendError.errorCode.toString()
                    )
                } catch (e: SdkException) {
                    owner.onFailure(request, null, e.message, null)
                }
            }

            6 -> {
                // Logs completion and removes the future in extra from the monitor's listener
                // list. If the future is absent from the list, MutableList.remove returns false
                // and the list is left unchanged.
                val monitor = target as RequestMonitor
                val currentRequest = data as RequestListener?
                Log.d(
                    "RequestMonitor",
                    "RequestListener $currentRequest done $monitor"
                )
                (monitor.requestListeners as MutableList<Any?>).remove(extra as CompleterFuture?)
            }

            // Swaps observers on the holder's secondary value. The previous observer, if there is
            // one, is removed before the new one is attached with observeForever, so the old and
            // new observers are never registered at the same time.
            7 -> {
                val liveData = (target as TaggedHolder).secondary as androidx.lifecycle.E_2<*>
                val previousObserver = data as StateObserver?
                previousObserver?.let { liveData.removeObserver(it) }
                liveData.observeForever(extra as StateObserver)
            }

            // Schedules a transport event. It looks up the backend by the context's name,
            // decorates the event, and runs a TaggedTask inside the event store's critical
            // section. An unregistered backend, or any exception along the way, is only logged, so
            // the caller of run() never sees a failure.
            8 -> {
                val transportContext = data as TransportContext
                val backendName = transportContext.backendName
                val eventData = extra as TransportEvent
                val scheduler = target as EventScheduler
                val logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        // the failure is only logged; the exception is created but not thrown
                        IllegalArgumentException(message)
                    } else {
                        // The critical section receives the decorated event, not the raw one.
                        val decorated = (backend as DefaultBackend).decorate(eventData)
                        (scheduler.guard as EventStore).runCriticalSection(
                            TaggedTask(
                                scheduler,
                                3,
                                transportContext,
                                decorated
                            )
                        )
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                }
            }

            // Computes the file's MD5 on the current thread, compares it with the expected hash
            // ignoring case, and posts the result to the UI thread. A null or empty expected hash
            // counts as a match without any comparison. For example, a null hashCode gives isSame
            // true, while the computed hash is still reported.
            9 -> {
                val file = target as File
                val fileMD5 = FileHashes.md5(file)
                val hashCode = data as String?
                val isSame = if (TextUtils.isEmpty(hashCode)) {
                    true
                } else {
                    hashCode!!.equals(fileMD5, ignoreCase = true)
                }
                ThreadUtils.postUITask(HashCheckResultTask(extra as MultiTypeHandler, file, hashCode, isSame, fileMD5))
            }

            // Loads the emoji font. It creates a loader for the context, points the loader's
            // worker at the given pool, and starts loading with a callback bound to that same
            // pool. Any failure, including a device without a font provider, goes to the
            // callback's onFailure, and the pool is then shut down.
            10 -> {
                val fontLoader = target as EmojiFontLoader
                val callback = data as FutureAdapter
                val threadPoolExecutor = extra as ThreadPoolExecutor
                try {
                    val loader = FontRequests.create(fontLoader.context)
                    if (loader == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontRequestWorker = loader.worker as FontRequestWorker

                    // The executor is assigned while holding the worker's lock, so other code that
                    // reads the executor under the same lock sees the new pool.
                    synchronized(fontRequestWorker.lock) {
                        fontRequestWorker.executor = threadPoolExecutor
                    }

                    loader.worker.load(LoadCallback(callback, threadPoolExecutor))
                } catch (th: Throwable) {
                    callback.onFailure(th)
                    threadPoolExecutor.shutdown()
                }
            }

            // Runs data when usePrimary is true and extra otherwise, on the calling thread.
            // Exactly one of the two runs.
            11 -> {
                val executorSwitch = target as BranchingExecutor
                if (executorSwitch.usePrimary) {
                    (data as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }

            // Hands the output consumer and the map entry to the log capture service's
            // dispatchEntry.
            12 -> {
                (target as LogCaptureService).dispatchEntry(
                    data as OutputConsumer,
                    extra as Map.Entry<*, *>
                )
            }

            13 -> {
                SessionManager.b(
                    target as SessionManager,
                    data as Context,
                    extra as PerfSession
                )
            }

            // Makes the same choice as case 11, but reads the flag from a FallbackSelector.
            14 -> {
                val selector = target as FallbackSelector
                if (selector.usePrimary) {
                    (data as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }

            // Ends the transition of a view, which may be null, on the container before the
            // fragment is passed on.
            15 -> {
                val container = target as ViewGroup
                val fragment = extra as androidx.fragment.app.f
                container.endViewTransition(data as View?)
                fragment.c.a.c(fragment)
            }

            // Takes the enter-transition callback from outFragment when isPop is true, and from
            // fragment otherwise. The callback receives the name map's keys and values as new
            // ArrayList copies, separate from the map.
            16 -> {
                val transitionInfo = extra as androidx.fragment.app.n_2
                val fragment = (target as androidx.fragment.app.G0_2).c
                val outFragment = (data as androidx.fragment.app.G0_2).c
                val isPop = transitionInfo.o
                val sharedElementNameMap = transitionInfo.n
                val transitionImpl = androidx.fragment.app.u0_2.a
                val callback = if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    fragment.getEnterTransitionCallback()
                }
                // The shared-element transition has ended: the callback gets the names and views.
                callback?.onSharedElementEnd(
                    ArrayList(sharedElementNameMap.keys),
                    ArrayList(sharedElementNameMap.values),
                    null
                )
            }

            // target is only cast here, so a wrong type throws ClassCastException before the view
            // and rect are passed on.
            17 -> {
                target as androidx.fragment.app.B0_2
                val rect = extra as Rect
                val view = data as View?
                androidx.fragment.app.B0_2.g(view, rect)
            }

            // Passes a new PerfMetric builder, given the GaugeMetric, to dispatch along with the
            // app process state. Cases 19 and 20 differ only in the type of metric.
            18 -> {
                val transport = target as PerfTransport
                val builder = PerfMetric.newBuilder()
                builder.b(data as GaugeMetric)
                transport.dispatch(builder, extra as AppProcessState)
            }

            19 -> {
                val transport = target as PerfTransport
                val builder = PerfMetric.newBuilder()
                builder.e(data as TraceMetric)
                transport.dispatch(builder, extra as AppProcessState)
            }

            20 -> {
                val transport = target as PerfTransport
                val builder = PerfMetric.newBuilder()
                builder.d(data as NetworkRequestMetric)
                transport.dispatch(builder, extra as AppProcessState)
            }

            // Completes the TaskCompletionSource with null in a finally block. The task therefore
            // completes even when handleIntent throws, and that exception still propagates out of
            // run().
            21 -> {
                val intent = data as Intent
                val taskCompletionSource =
                    extra as TaskCompletionSource<Any?>
                val service = target as com.google.firebase.messaging.g_2
                try {
                    service.handleIntent(intent)
                } finally {
                    taskCompletionSource.setResult(null)
                }
            }

            // Reports a failed ASR response. It logs the code and message to file, passes a
            // RuntimeException with the same code and message to the callback's onError, and then
            // releases the client.
            22 -> {
                val client = target as AsrAsyncClient
                val response = data as AsrResponse
                LogUtils.file(
                    "DoubaoAsrAsyncClient",
                    "\u540E\u7AEF\u8FD4\u56DE\u6570\u636Efail code:" + response.code + " msg:" + (response.message as String?)
                )
                (extra as AsrCallback).onError(
                    RuntimeException(
                        "doubao error code:" + response.code + "  msg:" + (response.message as String?)
                    )
                )
                // The client is released after onError, so the client is still unreleased while
                // the callback runs.
                client.release()
            }

            // Configures a new video encoder session for a SurfaceRequest that has not yet been
            // serviced. It builds an encoder config from the media spec and from the request's
            // dynamic range, resolution and frame rate, may replace the data space, installs the
            // new session as recorder.encoderSession and attaches the outcome callback. Every path
            // that neither returns nor throws ends at the warning below.
            23 -> {
                val requestTask = target as SurfaceRequestTask
                val surfaceRequest = data as SurfaceRequest
                val timebase = extra as Timebase
                if (!surfaceRequest.isServiced()) {
                    val recording: Recording = requestTask.recorder.encoderSession
                    // For example, ordinals 0, 2 and 4 accept the request. Ordinals 1 and 3 accept
                    // it only if the current session holds a different request. Any other ordinal
                    // throws IllegalStateException.
                    val stateOrdinal: Int = DebugLog.ordinalOf(recording.state)
                    // in states 1 and 3 a request this session already holds is not configured again
                    var invalidSurfaceRequest = false
                    if (stateOrdinal != 0) {
                        if (stateOrdinal == 1 || stateOrdinal == 3) {
                            invalidSurfaceRequest = recording.surfaceRequest === surfaceRequest
                        } else if (stateOrdinal != 2 && stateOrdinal != 4) {
                            throw IllegalStateException(
                                "State "
                                        + com.google.android.gms.internal.mlkit_common.a_2.A(recording.state)
                                        + " is not handled"
                            )
                        }
                    }
                    if (!invalidSurfaceRequest) {
                        // Kept for the setup's retry (TaggedHolder's default tag), which sets up the same request again.
                        requestTask.surfaceRequest = surfaceRequest
                        requestTask.timebase = timebase
                        val currentRecorder = requestTask.recorder
                        val newSession = Recording(
                            currentRecorder.encoderFactory,
                            currentRecorder.sequentialExecutor,
                            currentRecorder.executor
                        )
                        // Reads the current media spec value from the recorder's observable. Its
                        // video spec feeds both the MIME resolution and the encoder config.
                        val mediaSpec = VideoRecorder.fetchValue(requestTask.recorder.mediaSpecObservable) as MediaSpec
                        val dynamicRange = surfaceRequest.dynamicRange
                        val videoMimeInfo = VideoMimeResolver.resolve(
                            dynamicRange,
                            mediaSpec,
                            requestTask.recorder.encoderProfilesProvider
                        )
                        val videoSpec = mediaSpec.videoSpec
                        val resolution = surfaceRequest.resolution
                        val frameRate = surfaceRequest.expectedFrameRate
                        val compatibleProfile = videoMimeInfo.compatibleProfile
                        // When the resolver supplies a compatible profile, the profile-based
                        // supplier is used. Without one, the default supplier gets the same inputs
                        // except the profile.
                        var encoderConfig = (if (compatibleProfile != null) {
                            TaggedSupplier(
                                videoMimeInfo.mimeType,
                                timebase,
                                videoSpec,
                                resolution,
                                compatibleProfile,
                                dynamicRange,
                                frameRate,
                                6
                            )
                        } else {
                            DefaultEncoderConfigSupplier(
                                videoMimeInfo.mimeType,
                                timebase,
                                videoSpec,
                                resolution,
                                dynamicRange,
                                frameRate
                            )
                        }).get() as EncoderConfig
                        val applyDataSpaceWorkaround = requestTask.recorder.applyDataSpaceWorkaround
                        // Only an ENCODER_DEFAULT data space is replaced, and only when the
                        // workaround flag is on and the quirk is present. In that case the config
                        // is rebuilt field by field, and dataSpace is set a second time, to
                        // UNSPECIFIED, which overwrites the copied value.
                        if (encoderConfig.dataSpace === DataSpace.ENCODER_DEFAULT) {
                            val quirk =
                                VideoQuirks.QUIRKS.get(
                                    MediaCodecDefaultDataSpaceQuirk::class.java
                                ) as MediaCodecDefaultDataSpaceQuirk?
                            if (applyDataSpaceWorkaround && quirk != null) {
                                val unspecified = DataSpace.UNSPECIFIED
                                val builder = EncoderConfigBuilder()
                                builder.mimeType = encoderConfig.mimeType
                                builder.profile = encoderConfig.profile
                                builder.inputTimebase = encoderConfig.inputTimebase
                                builder.resolution = encoderConfig.resolution
                                builder.colorFormat = encoderConfig.colorFormat
                                builder.dataSpace = encoderConfig.dataSpace
                                builder.captureFrameRate = encoderConfig.captureFrameRate
                                builder.encodeFrameRate = encoderConfig.encodeFrameRate
                                builder.iFrameInterval = encoderConfig.iFrameInterval
                                builder.bitrate = encoderConfig.bitrate
                                builder.dataSpace = unspecified
                                encoderConfig = builder.build()
                            }
                        }
                        // The recorder keeps the final config, including any data space change.
                        requestTask.recorder.encoderConfig = encoderConfig
                        val future: ListenableFuture<*>
                        // A freshly built session is expected to be in ordinal 0. In any other
                        // state, configure is refused and a failed future is returned instead of a
                        // launch.
                        if (DebugLog.ordinalOf(newSession.state) != 0) {
                            future =
                                FailedFuture(
                                    IllegalStateException(
                                        "configure() shouldn't be called in " + com.google.android.gms.internal.mlkit_common.a_2.A(
                                            newSession.state
                                        )
                                    ), 1
                                )
                        } else {
                            // The state and request are set before the ready and released futures
                            // are created from this session.
                            newSession.state = 2
                            newSession.surfaceRequest = surfaceRequest
                            CameraLog.debug("VideoEncoderSession", "Create VideoEncoderSession: $newSession")
                            newSession.readyFuture = FutureAdapter.getFuture(
                                SessionFutureResolver(
                                    newSession, 0
                                )
                            )
                            newSession.releasedFuture = FutureAdapter.getFuture(
                                SessionFutureResolver(
                                    newSession, 1
                                )
                            )
                            // The launch future runs a TaggedTask with the request and the config.
                            // SessionCallback observes its outcome on the session's serial
                            // executor, and the future handed on is built from launch through
                            // nonCancellationPropagating.
                            val launch = FutureAdapter.getFuture(
                                TaggedTask(
                                    newSession,
                                    10,
                                    surfaceRequest,
                                    encoderConfig
                                )
                            )
                            FutureUtils.addCallback(
                                launch,
                                SessionCallback(
                                    newSession,
                                    19
                                ), newSession.executor as SerialExecutor
                            )
                            future =
                                FutureUtils.nonCancellationPropagating(launch)
                        }
                        val recorder = requestTask.recorder
                        // The new session replaces the old one even when its future has already
                        // failed. The TaggedHolder callback on the sequential executor then
                        // handles the outcome.
                        recorder.encoderSession = newSession
                        FutureUtils.addCallback(
                            future,
                            TaggedHolder(
                                28,
                                requestTask,
                                newSession
                            ),
                            recorder.sequentialExecutor
                        )
                        // Returning here skips the warning; the code reaches this point only when
                        // the request was taken.
                        return
                    }
                }
                // Logs why the request was ignored: either it was already serviced, or the current
                // session already holds this same request.
                CameraLog.warn(
                    "Recorder",
                    ("Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.isServiced()
                            + " VideoEncoderSession: " + requestTask.recorder.encoderSession + " has been configured with a persistent in-progress recording.")
                )
            }

            // Must run on the main thread. It marks the update as cancelled, then removes the
            // listener both from the registry's observer list and from the observable's set of
            // active observers.
            24 -> {
                SudErrorMapper.checkState("Surface update cancellation should only occur on main thread.", ThreadChecks.isMainThread())
                val cancelled = target as AtomicBoolean
                cancelled.set(true)
                val listener = extra as SurfaceUpdateListener
                val observable: ObservableBase = data as LiveObservable
                (observable.observerRegistry.observers as ArrayList<Any?>).remove(listener)
                observable.activeObservers.remove(listener)
            }

            25 -> {
                (target as BiConsumer<String, ConfigSnapshot>).accept(
                    data as String,
                    extra as ConfigSnapshot
                )
            }

            // Registers the callback executor and the callback only while the source is in ordinal
            // 0. Ordinals 1 and 2 raise AssertionError, and any other ordinal leaves the source
            // unchanged.
            26 -> {
                val audioSource = target as AudioSource
                when (DebugLog.ordinalOf(audioSource.state)) {
                    0 -> {
                        audioSource.callbackExecutor = data as SerialExecutor
                        audioSource.sourceCallback = extra as AudioSourceCallback
                    }

                    1, 2 -> throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                }
            }

            // Sets the stream's callback and executor, which requires the stream to be neither
            // started nor released. On API 29 and above, one RecordingCallback is registered with
            // the AudioRecord on the new executor. An existing callback is unregistered first so
            // it is not registered twice, and it is reused rather than created again.
            27 -> {
                val stream = (target as AudioRecorderSource).stream
                val streamCallback = data as AudioStreamCallback
                val callbackExecutor = extra as SerialExecutor
                SudErrorMapper.checkState("AudioStream can not be started when setCallback.", !stream.isStarted.get())
                stream.checkNotReleased()
                stream.streamCallback = streamCallback
                stream.callbackExecutor = callbackExecutor
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val recordingCallback = stream.recordingCallback
                    if (recordingCallback != null) {
                        AudioRecordCompat.unregisterRecordingCallback(stream.audioRecord, recordingCallback)
                    }
                    if (stream.recordingCallback == null) {
                        stream.recordingCallback = RecordingCallback(stream)
                    }
                    AudioRecordCompat.registerRecordingCallback(stream.audioRecord, callbackExecutor, stream.recordingCallback)
                }
            }

            28 -> {
                FlutterFirebaseAuthUser.F(
                    target as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp,
                    data as GeneratedAndroidFirebaseAuth.Result<*>,
                    extra as Boolean
                )
            }

            else -> {
                // Every caseIndex outside 0 through 28 lands here, so the arguments must match
                // this branch's types.
                FlutterFirebaseCorePlugin.n(
                    target as FlutterFirebaseCorePlugin,
                    data as AppHandle,
                    extra as TaskCompletionSource<*>
                )
            }
        }
    }

    /**
     * This constructor fixes caseIndex at 8, the transport scheduling branch, and stores the
     * scheduler, context and event in the slots that branch reads.
     */
    constructor(scheduler: EventScheduler, transportContext: TransportContext, callback: FaceDetectHandler, event: TransportEvent) {
        this.caseIndex = 8
        this.target = scheduler
        this.data = transportContext
        this.extra = event
    }

    /**
     * The general form takes its arguments in the order target, caseIndex, data, extra.
     */
    constructor(target: Any?, caseIndex: Int, data: Any?, extra: Any?) {
        this.caseIndex = caseIndex
        this.target = target
        this.data = data
        this.extra = extra
    }

    /**
     * This form puts the Completer in extra, which matches the branches that read extra as a
     * Completer (cases 0, 1 and 2).
     */
    constructor(target: Any?, completer: Completer?, data: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.target = target
        this.extra = completer
        this.data = data
    }
}
