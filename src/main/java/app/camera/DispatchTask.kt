/*
 * Packs a small piece of deferred work as an opcode plus two captured objects and runs it as a
 * Runnable, so one class can be handed to any executor or handler for camera, capture, playback,
 * logging, socket and method-channel callbacks. run() picks the branch by opcode and casts target
 * and argument to the types that branch expects, so a mismatched pairing fails with a cast error
 * when the task runs, not when it is built. The capture-callback branches 22 to 25 check that they
 * are on the main thread. They then post new DispatchTask instances with opcodes 27, 28 or 29 onto
 * the request's callbackExecutor, so the user callback runs there. An instance holds no mutable
 * state of its own.
 */
package app.camera

import app.capture.CaptureFailure
import app.capture.CaptureStateObserver
import app.capture.CaptureThreadHost
import app.capture.CapturedImage
import app.capture.CleanupTask
import app.capture.LockedExecutor
import app.capture.SavedImageOutput
import app.camera.core.SurfaceRequest
import app.core.SurfaceProvider as SurfaceRequestListener

import app.surface.ObservableSource
import app.surface.SurfaceObserver
import app.surface.SurfaceState
import app.surface.UseCaseState

import app.task.CameraSession
import app.task.CameraStateObserver
import app.task.CaptureResultListener
import app.task.LogCaptureService
import app.task.ResultWaiter
import app.task.SessionResolver
import app.task.SessionState
import app.task.CameraSession as UseCaseCamera

import app.imagecapture.CaptureCallbackWrapper
import app.imagecapture.CaptureQueue
import app.imagecapture.ImageCapturedTask
import app.imagecapture.PendingCapture
import app.imagecapture.PictureRequest

import app.function.Consumer as ValueConsumer
import app.event.Event
import adapters.FutureBridge as FutureAdapter
import app.futures.FutureUtils
import app.concurrent.Completer as ResultCompleter
import app.login.LoginLogger
import app.playback.VideoEventDispatcher
import app.player.AnalyticsEvent
import app.player.DecoderReuseResult
import app.player.DecoderStats
import app.player.VideoSizeEvent
import app.mediaformat.TrackFormat
import app.mediaformat.VideoDimensions
import app.listenerevents.PlaybackEventAction
import app.websocket.GameWebSocket
import app.threads.Threads

import belvera.BelveRa

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageWriter
import android.os.Bundle
import android.view.Surface

import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import app.detection.SudInitCallback

import app.checks.SudErrorMapper

import tech.sud.gip.core.network.detection.NetworkDetectionDetail
import tech.sud.gip.core.network.detection.NetworkDetectionDetailType
import tech.sud.logger.LogUtils

/**
 * The fields are set once, and nothing checks that opcode, target and argument agree, so each
 * creator must pair an opcode with the types its branch casts to.
 */
class DispatchTask(
    @JvmField val opcode: Int,         // 任务类型 ID
    @JvmField val target: Any?,        // 闭包捕获的对象（如 this）
    @JvmField val argument: Any?,      // 闭包捕获的参数
) : Runnable {

    /**
     * Shortcut for opcode 11, with the dispatcher as target and the format as argument.
     */
    constructor(
        dispatcher: VideoEventDispatcher?,
        format: TrackFormat?,
        reuseResult: DecoderReuseResult?,
    ) : this(11, dispatcher, format)

    override fun run() {
        when (opcode) {
            0 -> {
                (target as ValueConsumer).accept(argument)
            }
            1 -> {
                (target as EventReceiver).onEvent(argument as Event?)
            }
            2 -> {
                val receiver = target as CameraSession
                val requestId = receiver.nextRequestId()
                // The request id is drawn when the task runs, not when it is built, so ids follow
                // execution order. The resolver's future and the completer are then passed
                // together to FutureUtils.propagate.
                FutureUtils.propagate(FutureAdapter.create(SessionResolver(receiver, requestId)), argument as ResultCompleter?)
            }
            3 -> {
                val receiver = target as CaptureResultListener
                val totalCaptureResult = argument as TotalCaptureResult?
                val matched = HashSet<ResultWaiter>()
                // 遍历并找出匹配成功的请求
                @Suppress("UNCHECKED_CAST")
                val requests = receiver.waiters as HashSet<ResultWaiter>
                // Matches are gathered here and removed after the loop, because removing from a
                // HashSet while iterating it with for-each throws ConcurrentModificationException.
                // A waiter that returns false stays in the set for the next result.
                for (request in requests) {
                    if (request.onCaptureResult(totalCaptureResult)) {
                        matched.add(request)
                    }
                }
                // 如果找到匹配的请求，从集合中移除
                if (!matched.isEmpty()) {
                    requests.removeAll(matched)
                }
            }
            4 -> {
                val receiver = target as SurfaceObserver
                val surfaceState = argument as SurfaceState?
                receiver.update(surfaceState)
            }
            // Both casts are non-null, so a null argument throws after the Surface has already
            // been released.
            5 -> {
                // 释放 Surface 和 SurfaceTexture
                (target as Surface).release()
                (argument as SurfaceTexture).release()
            }
            6 -> {
                val receiver = target as UseCaseCamera
                val id = argument as String?
                receiver.debugLog("Use case " + id + " INACTIVE", null)
                @Suppress("UNCHECKED_CAST")
                val map = receiver.attachState.useCaseStates as LinkedHashMap<String?, UseCaseState>
                // 更新 Map 状态
                if (map.containsKey(id)) {
                    val details = map[id]!!
                    details.active = false
                    if (!details.attached) {
                        map.remove(id)
                    }
                }
                receiver.updateSessionConfig()
            }
            7 -> {
                val receiver = target as CameraSession
                val state = argument as SessionState?
                receiver.updateState(state)
            }
            // The cleanup task runs first, then the running flag is cleared, then the writer, if
            // any, is closed.
            8 -> {
                (target as CleanupTask).execute()
                // 重置状态并释放资源
                val service = argument as LogCaptureService
                (service.running as AtomicBoolean).set(false)
                val imageWriter = service.imageWriter as ImageWriter?
                if (imageWriter != null) {
                    imageWriter.close()
                }
            }
            9 -> {
                // After a failure is reported for LoginLogger while BelveRa is enabled, later
                // heartbeats are skipped. The class object, not the instance, is the key.
                val receiver = target as LoginLogger
                val parameters = argument as Bundle?
                if (!BelveRa.isIgnored(LoginLogger::class.java)) {
                    // Any Throwable, errors included, is caught so run() returns normally, and it
                    // is handed to BelveRa with the class as key.
                    try {
                        val logger = receiver.eventLogger
                        logger.logEvent(parameters, "fb_mobile_login_heartbeat")
                    } catch (t: Throwable) {
                        BelveRa.reportCrash(t, LoginLogger::class.java)
                    }
                }
            }
            10 -> {
                val dispatcher = target as VideoEventDispatcher
                val listener = dispatcher.listener
                val engine = listener.engine
                val videoSize = argument as VideoDimensions?
                engine.videoSize = videoSize
                // The size is stored on the engine before the event carrying the same value is
                // sent.
                val event = VideoSizeEvent(videoSize)
                engine.listenerSet.sendEvent(25, event)
            }
            11 -> {
                val dispatcher = target as VideoEventDispatcher
                val listener = dispatcher.listener
                val format = argument as TrackFormat?
                val engine = listener.engine
                // Unlike opcode 12, which clears videoFormat, this branch stores the new format
                // and stamps the analytics event with the current event time.
                engine.videoFormat = format
                val analytics = engine.analytics
                val eventTime = analytics.currentEventTime()
                analytics.dispatch(eventTime, 1017, PlaybackEventAction(26))
            }
            12 -> {
                val dispatcher = target as VideoEventDispatcher
                val counters = argument as DecoderStats
                // 仅用于同步，块内为空
                synchronized(counters) {}
                val listener = dispatcher.listener
                val engine = listener.engine
                val analytics = engine.analytics
                // Here the event time comes from the playing period, and videoFormat is cleared
                // only after the event is dispatched.
                val eventTime = analytics.eventTimeFor(analytics.periodTracker.playingPeriod)
                val event = AnalyticsEvent(eventTime, counters, 8)
                analytics.dispatch(eventTime, 1020, event)
                engine.videoFormat = null
            }
            13 -> {
                val receiver = target as CameraStateObserver
                val source = argument as ObservableSource
                // Opcodes 13 and 16 do the same detaching for two observer types, and the source
                // argument must not be null.
                source.removeObserver(receiver)
            }
            14 -> {
                val receiver = target as CaptureThreadHost
                val completer = argument as ResultCompleter

                // When there is no handler thread, this whole block is skipped.
                if (receiver.handlerThread != null) {
                    val executor = receiver.executor
                    // Only a LockedExecutor is shut down, under its own lock and only if it is not
                    // already shut down, so a repeated run does not call shutdown twice.
                    if (executor is LockedExecutor) {
                        val lock = executor.lock
                        synchronized(lock) {
                            if (!executor.executorService.isShutdown) {
                                executor.executorService.shutdown()
                            }
                        }
                    }
                    // 退出 Handler 线程
                    receiver.handlerThread.quit()
                }
                // The completer is set on every path, after the executor shutdown and the thread
                // quit when those happen.
                completer.set(null)
            }
            15 -> {
                (target as CleanupTask).execute()
                // The second cleanup is optional, while the target cleanup is required and always
                // runs first.
                val cleanup = argument as CleanupTask?
                if (cleanup != null) {
                    cleanup.execute()
                }
            }
            16 -> {
                val receiver = target as CaptureStateObserver
                val source = argument as ObservableSource
                source.removeObserver(receiver)
            }
            17 -> {
                val provider = target as SurfaceRequestListener
                val surfaceRequest = argument as SurfaceRequest?
                // 执行回调
                provider.onSurfaceRequested(surfaceRequest)
            }
            18 -> {
                val savedFile = argument as File
                // The method-channel result receives the file's absolute path string, and a null
                // file throws before success is called.
                val absolutePath = savedFile.absolutePath
                (target as MethodChannel.Result).success(absolutePath)
            }
            19 -> {
                // 从捕获变量中获取异常
                val e = argument as Exception
                // The message may be null. It is sent with code WRITE_FAILED and no details.
                val errorMessage = e.message
                (target as MethodChannel.Result).error("WRITE_FAILED", errorMessage, null)
            }
            20 -> {
                val bytes = argument as ByteArray?
                val socket = target as GameWebSocket
                // Only Exception is caught, so a failing listener is logged to file and the task
                // ends normally, while an Error still propagates.
                try {
                    socket.listener.onBytes(bytes)
                } catch (e: Exception) {
                    LogUtils.file("SudGIPWebSocket", "WebSocket解析数据发生了异常：" + LogUtils.getErrorInfo(e))
                }
            }
            21 -> {
                val host = target as SudInitCallback
                val type = argument as NetworkDetectionDetailType?
                val networkDetectionStep = host.detectionStep
                // Without a current detection step the detail is dropped. Otherwise a detail with
                // the wall-clock time in milliseconds and the given type is appended.
                if (networkDetectionStep != null) {
                    val detail = NetworkDetectionDetail()
                    detail.timestamp = System.currentTimeMillis()
                    detail.type = type
                    networkDetectionStep.detailList.add(detail)
                }
            }
            22 -> {
                val host = target as CaptureCallbackWrapper
                val image = argument as CapturedImage?
                val pending = host.pendingCapture
                Threads.ensureMainThread()
                // An aborted capture closes the image and notifies no one, and in that case the
                // image must be non-null.
                if (pending.aborted) {
                    image!!.close()
                } else {
                    // Otherwise the check requires captureCompleter's future to be done before the
                    // capture is marked completed and ImageCapturedTask is posted to the request's
                    // callback executor.
                    SudErrorMapper.checkState("onImageCaptured() must be called before onFinalResult()", pending.captureCompleter.future.isDone)
                    pending.markCompleted()
                    val request = pending.request
                    val executor = request.callbackExecutor
                    val task = ImageCapturedTask(request, image)
                    executor.execute(task)
                }
            }
            23 -> {
                val host = target as CaptureCallbackWrapper
                val output = argument as SavedImageOutput?
                val pending = host.pendingCapture
                Threads.ensureMainThread()
                // When the capture is aborted, the saved output is dropped without a callback.
                // Otherwise, after the same check, opcode 29 is posted, which run() handles in its
                // else branch.
                if (!pending.aborted) {
                    SudErrorMapper.checkState("onImageCaptured() must be called before onFinalResult()", pending.captureCompleter.future.isDone)
                    pending.markCompleted()
                    val request = pending.request
                    val task = DispatchTask(29, request, output)
                    val executor = request.callbackExecutor
                    executor.execute(task)
                }
            }
            24 -> {
                val host = target as CaptureCallbackWrapper
                val bitmap = argument as Bitmap?
                val pending = host.pendingCapture
                Threads.ensureMainThread()
                // A postview bitmap neither checks nor marks completion, so it does not finish the
                // pending capture, and it is forwarded as opcode 28.
                if (!pending.aborted) {
                    val request = pending.request
                    val executor = request.callbackExecutor
                    val task = DispatchTask(28, request, bitmap)
                    executor.execute(task)
                }
            }
            25 -> {
                val host = target as CaptureCallbackWrapper
                val failure = argument as CaptureFailure?
                val pending = host.pendingCapture
                Threads.ensureMainThread()
                // A failure goes through the same check and completion as the image paths, then
                // posts opcode 27 with the failure.
                if (!pending.aborted) {
                    SudErrorMapper.checkState("onImageCaptured() must be called before onFinalResult()", pending.captureCompleter.future.isDone)
                    pending.markCompleted()
                    Threads.ensureMainThread()
                    val request = pending.request
                    val task = DispatchTask(27, request, failure)
                    val executor = request.callbackExecutor
                    executor.execute(task)
                }
            }
            26 -> {
                val host = target as CaptureQueue
                val pending = argument as PendingCapture?
                host.pendingCaptures.remove(pending)
            }
            27 -> {
                val host = target as PictureRequest
                val failure = argument as CaptureFailure?
                val callback = host.callback
                // A missing callback throws IllegalStateException on the callback executor's
                // thread instead of dropping the error.
                if (callback == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                callback.onError(failure)
            }
            28 -> {
                val host = target as PictureRequest
                val bitmap = argument as Bitmap?
                val callback = host.callback
                // A missing callback silently drops the bitmap, unlike the error and saved paths.
                if (callback != null) {
                    callback.onPostviewBitmapAvailable(bitmap)
                }
            }
            else -> {
                // 其余任务类型：回调图像已保存
                val host = target as PictureRequest
                val output = argument as SavedImageOutput?
                val callback = host.callback
                // This branch is reached by opcode 29 from case 23 and by any other opcode not
                // listed. A null callback or output throws NullPointerException here.
                Objects.requireNonNull(callback)
                Objects.requireNonNull(output)
                callback.onImageSaved(output)
            }
        }
    }
}
