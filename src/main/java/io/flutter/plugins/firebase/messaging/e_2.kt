/*
 * Runs one of many unrelated deferred actions, chosen by an integer code, so that a single
 * Runnable type can be handed to executors and UI queues. Each instance captures a receiver and
 * two arguments; run() casts them to the types the chosen branch expects. It then either passes
 * them to a static helper on the receiver's class or does the work inline. The inline branches
 * cover player queue tracking, encoder stop and reset, observer registration, reflective billing
 * history queries, result callbacks, a blocking chat-message HTTP post and a content cache update,
 * and any code outside 0 to 24 goes to the content branch.
 */
package io.flutter.plugins.firebase.messaging

import app.camera.QueueEntry

import app.task.ResultTask

import observer.StateObserver

import android.content.Context
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList

import app.logging.CameraLog as Logger

import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.IScope
import io.sentry.ReplayRecording
import io.sentry.SentryOptions
import io.sentry.SpanContext
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.screenshot.PixelCopyStrategy
import io.sentry.android.replay.util.a
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.cache.PersistingScopeObserver

import java.lang.reflect.Proxy
import java.util.Objects
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

import kotlin.jvm.internal.Ref

import core.PlayerController

import encoder.EncoderInput
import encoder.EncodingError
import encoder.EncodingListener
import encoder.ListenerTask
import encoder.MediaEncoder
import encoder.ObservableValue
import encoder.SurfaceInput

import tracking.PeriodQueueTracker

import billing.BillingClientVersion
import billing.BillingClientWrapper
import billing.BillingTask
import billing.LegacyBillingClient
import billing.ModernBillingClient
import billing.ProductType
import billing.PurchaseHistoryHandler
import billing.PurchaseLogger
import billing.Reflection

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame

import tech.sud.gip.base.ThreadUtils
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils

import content.ContentLoader
import content.LoadResult
import content.LoadTarget

import belvera.BelveRa
import app.multi.wrapper.TaggedHolder

import quirks.QuirkRegistry
import invocation.ArgsInvocationHandler
import result.ResultHolder
import sdk.SessionConfig
import message.ChatMessage
import http.HttpClients as HttpClientHolder
import http.HttpService
import sdk.SdkManager
import request.RequestConfig
import util.IdUtils
import error.ErrorMapper
import listener.SendCallback
import callback.ResultCallback

/**
 * Runnable that performs one of several deferred actions, selected by [opcode],
 * on [receiver] with [firstArg] and [secondArg].
 */
class e_2(
    @JvmField val receiver: Any?,
    @JvmField val opcode: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
) : Runnable {

    // Always builds the encoding-error action; the given opcode is ignored.
    constructor(
        receiver: EncodingListener?,
        opcode: Int,
        firstArg: String?,
        secondArg: Throwable?,
    ) : this(receiver as Any?, 12, firstArg, secondArg)

    /**
     * The suppression covers the generic casts (Map, MutableList, ImmutableList.Builder), which
     * erasure keeps from being checked at runtime, so a wrongly typed element only fails later,
     * where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // A receiver or argument of the wrong type throws ClassCastException at the cast, before
        // any work is done. Non-null casts such as `as PlayerController` also throw on null, while
        // the nullable casts in the forwarding branches pass null straight through to the helper.
        when (opcode) {
            0 -> {
                // Branches 0 to 10 and 19 to 21 do no work of their own: they only give the three
                // captured values their static types and forward them unchanged, in the same
                // order, to a helper on the receiver's class.
                FlutterFirebaseMessagingPlugin.p(
                    receiver as FlutterFirebaseMessagingPlugin?,
                    firstArg as Map<String?, Any?>?,
                    secondArg as TaskCompletionSource<Void?>?,
                )
                return
            }
            1 -> {
                WebViewClientProxyApi.WebViewClientCompatImpl.p(
                    receiver as WebViewClientProxyApi.WebViewClientCompatImpl?,
                    firstArg as WebView?,
                    secondArg as ClientCertRequest?,
                )
                return
            }
            2 -> {
                WebViewClientProxyApi.WebViewClientCompatImpl.A(
                    receiver as WebViewClientProxyApi.WebViewClientCompatImpl?,
                    firstArg as WebView?,
                    secondArg as WebResourceRequest?,
                )
                return
            }
            3 -> {
                WebViewClientProxyApi.WebViewClientImpl.s(
                    receiver as WebViewClientProxyApi.WebViewClientImpl?,
                    firstArg as WebView?,
                    secondArg as WebResourceRequest?,
                )
                return
            }
            4 -> {
                WebViewClientProxyApi.WebViewClientImpl.j(
                    receiver as WebViewClientProxyApi.WebViewClientImpl?,
                    firstArg as WebView?,
                    secondArg as ClientCertRequest?,
                )
                return
            }
            5 -> {
                NdkScopeObserver.h(
                    receiver as NdkScopeObserver?,
                    firstArg as ByteArray?,
                    secondArg as String?,
                )
                return
            }
            6 -> {
                PixelCopyStrategy.e(
                    receiver as PixelCopyStrategy?,
                    firstArg as View?,
                    secondArg as MutableList<ViewHierarchyNode?>?,
                )
                return
            }
            7 -> {
                PixelCopyStrategy.b(
                    receiver as PixelCopyStrategy?,
                    firstArg as View?,
                    secondArg as ViewHierarchyNode?,
                )
                return
            }
            8 -> {
                // Unlike the other forwarding branches, the receiver here is a Runnable, and it
                // goes to the imported `a` rather than to a member of the receiver's class.
                val runnable = receiver as Runnable?
                a(runnable, firstArg as SentryOptions?, secondArg as String?)
                return
            }
            9 -> {
                PersistableLinkedList.b(
                    receiver as PersistableLinkedList<*>?,
                    firstArg as ReplayRecording?,
                    secondArg as ReplayCache?,
                )
                return
            }
            10 -> {
                PersistingScopeObserver.b(
                    receiver as PersistingScopeObserver?,
                    firstArg as SpanContext?,
                    secondArg as IScope?,
                )
                return
            }
            11 -> {
                // Replaces the tracked queue with the built entries. Example: entries [A, B, C]
                // and secondArg C give playing = A and reading = C. An empty list keeps the old
                // playing and reading.
                val playerController = receiver as PlayerController
                val builder = firstArg as ImmutableList.Builder<QueueEntry>
                val immutableList = builder.build()
                val collector = playerController.collector
                val player = collector.player
                val tracker = collector.queueTracker
                tracker.queue = ImmutableList.copyOf(immutableList)
                if (!immutableList.isEmpty()) {
                    tracker.playing = immutableList[0]
                    // secondArg is cast as non-null only inside this branch, so a null reading
                    // entry throws only when the list has entries.
                    tracker.reading = secondArg as QueueEntry
                }
                // current is filled in only while unset, so a current value that already exists
                // survives the queue swap. findCurrent runs after queue and playing are assigned
                // because it reads both.
                if (tracker.current == null) {
                    tracker.current = PeriodQueueTracker.findCurrent(
                        player,
                        tracker.queue,
                        tracker.playing,
                        tracker.period,
                    )
                }
                // The timelines are refreshed on every call, whether or not the queue changed,
                // using the player's current timeline.
                tracker.updateTimelines(player.currentTimeline())
                return
            }
            12 -> {
                // The error is delivered synchronously on whatever thread runs this task; a null
                // receiver throws at the non-null cast.
                val encodingError = EncodingError(
                    firstArg as String?,
                    secondArg as Throwable?,
                )
                (receiver as EncodingListener).onError(encodingError)
                return
            }
            13 -> {
                // Unless the encoder state is 8, the codec is stopped or flushed before the
                // callback in secondArg runs. The list is dereferenced only on that path, so a
                // null list throws only when the state is not 8.
                val mediaEncoder = receiver as MediaEncoder
                val list = firstArg as ArrayList<*>?
                if (mediaEncoder.state != 8) {
                    if (!list!!.isEmpty()) {
                        Logger.debug(
                            mediaEncoder.tag,
                            "encoded data and input buffers are returned",
                        )
                    }
                    // Flush-or-stop is chosen only for surface input whose source is still running
                    // and only when the crash quirk is not registered. In every other case the
                    // codec is simply stopped.
                    if (mediaEncoder.input is SurfaceInput && !mediaEncoder.sourceStopped &&
                        QuirkRegistry.instance.find(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        if (mediaEncoder.stopInsteadOfFlush) {
                            mediaEncoder.codec.stop()
                        } else {
                            mediaEncoder.codec.flush()
                        }
                        // codecStopped is set in both sub-cases here, flush included, which later
                        // stops resetCodec() from running.
                        mediaEncoder.codecStopped = true
                    } else {
                        // This path leaves codecStopped as it was, so unless it was already true
                        // the codec is reset further down.
                        mediaEncoder.codec.stop()
                    }
                }
                (secondArg as Runnable?)!!.run()
                // The state is read only after the callback has run, so any state change the
                // callback makes decides which path follows.
                val state = mediaEncoder.state
                // Example: from state 6 with codecStopped false, the codec is reset, the state
                // becomes 1, then start() and pause() run. From state 5 only start() runs. State 7
                // releases the encoder and does no reset or restart.
                if (state == 7) {
                    mediaEncoder.releaseNow()
                } else {
                    if (!mediaEncoder.codecStopped) {
                        mediaEncoder.resetCodec()
                    }
                    mediaEncoder.setState(1)
                    if (state == 5 || state == 6) {
                        mediaEncoder.start()
                        if (state == 6) {
                            mediaEncoder.pause()
                        }
                    }
                }
                return
            }
            14 -> {
                // Registers the observer with its executor, then reads the current value after
                // registering and posts a task built from the observer and that value to the
                // observer's own executor, so the new observer gets the value present at
                // registration time.
                val observableValue = receiver as ObservableValue
                val observers = observableValue.observers
                val stateObserver = firstArg as StateObserver
                val executor = secondArg as Executor
                observers.put(stateObserver, executor)
                val value = observableValue.value
                executor.execute(
                    io.sentry.android.core.internal.util.e_2(
                        24,
                        stateObserver,
                        value,
                    ),
                )
                return
            }
            15 -> {
                val executor = firstArg as Executor
                val listener = secondArg as EncodingListener?
                val encoder = (receiver as EncoderInput).encoder
                // Nothing is posted when the encoder state is 8. A rejected post is logged as a
                // warning instead of propagating. A null listener throws NullPointerException at
                // `!!`, which this catch does not handle.
                if (encoder.state != 8) {
                    try {
                        executor.execute(
                            ListenerTask(
                                listener!!,
                                1,
                            ),
                        )
                        return
                    } catch (e: RejectedExecutionException) {
                        Logger.warn(encoder.tag, "Unable to post to the supplied executor.", e)
                        return
                    }
                }
                return
            }
            16 -> {
                // The wrapper is read from the shared ObjectRef when the task runs, not when it is
                // built, so it sees whatever element was assigned last. The whole query is skipped
                // when BelveRa ignores PurchaseLogger.
                val objectRef = receiver as Ref.ObjectRef<*>
                val billingClientVersion = firstArg as BillingClientVersion?
                val context = secondArg as Context?
                if (!BelveRa.isIgnored(PurchaseLogger::class.java)) {
                    // Any throwable, including the NullPointerException from a null version or
                    // context, is reported through BelveRa under PurchaseLogger and never
                    // rethrown.
                    try {
                        (objectRef.element as BillingClientWrapper).queryPurchases(
                            ProductType.SUBS,
                            BillingTask(
                                billingClientVersion!!,
                                context!!,
                                1,
                            ),
                        )
                        return
                    } catch (th: Throwable) {
                        BelveRa.reportCrash(th, PurchaseLogger::class.java)
                        return
                    }
                }
                return
            }
            17 -> {
                // Queries purchase history reflectively. The class-level ignore check gates the
                // whole branch, and the instance-level check gates only the client lookup.
                val legacyBillingClient = receiver as LegacyBillingClient
                val productType = firstArg as ProductType?
                val completionHandler = secondArg as Runnable?
                if (!BelveRa.isIgnored(LegacyBillingClient::class.java)) {
                    try {
                        // The proxy is defined in listenerClass's own class loader and implements
                        // only that interface, so it matches the parameter type the reflective
                        // query method expects. Calls on it go to PurchaseHistoryHandler, which
                        // holds the product type and completion runnable.
                        val listener = Proxy.newProxyInstance(
                            legacyBillingClient.listenerClass.classLoader,
                            arrayOf(legacyBillingClient.listenerClass),
                            PurchaseHistoryHandler(legacyBillingClient, productType!!, completionHandler!!),
                        )
                        val clientClass = legacyBillingClient.clientClass
                        val queryMethod = legacyBillingClient.queryMethod
                        // client starts as null, so if the instance is ignored or its getter
                        // throws, the query is still invoked with a null target.
                        var client: Any? = null
                        if (!BelveRa.isIgnored(legacyBillingClient)) {
                            try {
                                client = legacyBillingClient.client
                            } catch (th: Throwable) {
                                BelveRa.reportCrash(th, legacyBillingClient)
                            }
                        }
                        // The product type's raw value is passed rather than the enum, because the
                        // reflected method takes the underlying library's type.
                        Reflection.invoke(clientClass, queryMethod, client, productType.value, listener)
                    } catch (th: Throwable) {
                        BelveRa.reportCrash(th, LegacyBillingClient::class.java)
                    }
                }
                return
            }
            18 -> {
                // Same flow as branch 17, except that the product type goes through a reflectively
                // built parameters object instead of as a raw value, and the listener proxy
                // carries its arguments as an array.
                val modernBillingClient = receiver as ModernBillingClient
                val productType = firstArg as ProductType?
                val completionHandler = secondArg as Runnable?
                if (!BelveRa.isIgnored(ModernBillingClient::class.java)) {
                    try {
                        val listener = Proxy.newProxyInstance(
                            modernBillingClient.listenerClass.classLoader,
                            arrayOf(modernBillingClient.listenerClass),
                            ArgsInvocationHandler(
                                modernBillingClient,
                                arrayOf<Any?>(productType!!, completionHandler!!),
                            ),
                        )
                        val clientClass = modernBillingClient.clientClass
                        val queryMethod = modernBillingClient.queryMethod
                        // Both queryParams and client default to null, so a failure in either
                        // reflective lookup is reported but does not stop the final query call.
                        var queryParams: Any? = null
                        var client: Any? = null
                        if (!BelveRa.isIgnored(modernBillingClient)) {
                            try {
                                client = modernBillingClient.client
                            } catch (th: Throwable) {
                                BelveRa.reportCrash(th, modernBillingClient)
                            }
                        }
                        val paramsBuilderClass = modernBillingClient.paramsBuilderClass
                        if (!BelveRa.isIgnored(modernBillingClient)) {
                            try {
                                // Builds the query parameters: newBuilder() -> setProductType(type) -> build()
                                val paramsBuilder = Reflection.invoke(
                                    modernBillingClient.paramsClass,
                                    modernBillingClient.newBuilderMethod,
                                    null,
                                )
                                // build() is called on the object returned by setProductType, not
                                // on the first builder, so the chain works even when the setter
                                // returns a different instance.
                                val typedBuilder = Reflection.invoke(
                                    paramsBuilderClass,
                                    modernBillingClient.setProductTypeMethod,
                                    paramsBuilder,
                                    productType.value,
                                )
                                queryParams = Reflection.invoke(
                                    paramsBuilderClass,
                                    modernBillingClient.buildMethod,
                                    typedBuilder,
                                )
                            } catch (th: Throwable) {
                                BelveRa.reportCrash(th, modernBillingClient)
                            }
                        }
                        // This runs even when client or queryParams stayed null. Whatever that
                        // call throws is caught by the outer handler and reported under
                        // ModernBillingClient.
                        Reflection.invoke(clientClass, queryMethod, client, queryParams, listener)
                    } catch (th: Throwable) {
                        BelveRa.reportCrash(th, ModernBillingClient::class.java)
                    }
                }
                return
            }
            19 -> {
                EglRenderer.f(
                    receiver as EglRenderer?,
                    firstArg as CountDownLatch?,
                    secondArg as EglRenderer.FrameListener?,
                )
                return
            }
            20 -> {
                EglRenderer.b(
                    receiver as EglRenderer?,
                    firstArg as CountDownLatch?,
                    secondArg as EglRenderer.RenderListener?,
                )
                return
            }
            21 -> {
                VideoFileRenderer.d(
                    receiver as VideoFileRenderer?,
                    firstArg as VideoFrame.I420Buffer?,
                    secondArg as VideoFrame?,
                )
                return
            }
            22 -> {
                // A code of 0 means success: the string in secondArg goes to onSuccess. Any other
                // code, for example 3, calls onFailure(3, message), and secondArg is ignored.
                val resultHolder = receiver as ResultHolder
                val code = resultHolder.code
                val taggedHolder = firstArg as TaggedHolder
                if (code == 0) {
                    taggedHolder.onSuccess(
                        secondArg as String?,
                    )
                    return
                }
                taggedHolder.onFailure(
                    code,
                    resultHolder.message,
                )
                return
            }
            23 -> {
                // The receiver is not used in this branch. The message is posted synchronously on
                // the running thread, and the outcome is always handed back on the UI thread.
                val chatMessage = firstArg as ChatMessage
                val tag = HttpService.TAG
                // code stays 0 until ret_code is parsed, and the catch block relies on this to
                // decide whether to map the exception to a code.
                var code = 0
                var message = ""
                try {
                    val json = JSONObject()
                    // message_id is a fresh compacted UUID for each send, separate from the
                    // request id made below, so the two never match.
                    json.put(
                        "message_id",
                        IdUtils.compact(
                            UUID.randomUUID().toString(),
                        ),
                    )
                    json.put("mg_id", chatMessage.gameId)
                    json.put("room_id", chatMessage.roomId)
                    json.put("message_type", 1)
                    val sender = JSONObject()
                    sender.put("uid", chatMessage.uid)
                    sender.put("nickname", chatMessage.nickname)
                    json.put("sender", sender)
                    json.put("content", chatMessage.content)
                    json.put("timestamp", System.currentTimeMillis())
                    // The metrics object is added only when the message carries metrics; otherwise
                    // the key is left out of the payload.
                    val metrics = chatMessage.metrics
                    if (metrics != null) {
                        val metricsJson = JSONObject()
                        metricsJson.put("asr_duration", metrics.asrDuration)
                        metricsJson.put("end_time", metrics.endTime)
                        metricsJson.put("log_id", metrics.logId)
                        metricsJson.put("start_time", metrics.startTime)
                        metricsJson.put("audio_start_time", metrics.audioStartTime)
                        metricsJson.put("audio_end_time", metrics.audioEndTime)
                        json.put("metrics", metricsJson)
                    }
                    val payload = json.toString()
                    val sessionHolder = SdkManager.holder
                    val session = sessionHolder?.session as SessionConfig?
                    val endpoints = session?.endpoints
                    // Each link in the session-to-URL chain may be null. `url!!` then throws
                    // NullPointerException, which the catch turns into an error code.
                    val url = endpoints?.messageUrl
                    val requestId = IdUtils.compact(UUID.randomUUID().toString())
                    val requestConfig = RequestConfig()
                    val requestBody = payload.toRequestBody(
                        "application/json; charset=utf-8".toMediaType(),
                    )
                    val requestBuilder = HttpService.newRequestBuilder(requestId, requestConfig, null)
                    requestBuilder.url(url!!)
                    requestBuilder.post(requestBody)
                    HttpClientHolder.prepare(requestBuilder)
                    val request = requestBuilder.build()
                    // execute() blocks until the response arrives, so this branch must run off the
                    // Android main thread, where network calls throw.
                    val responseBody = HttpClientHolder.client.newCall(request).execute().body
                    // A missing body fails here with NullPointerException, before parsing, and is
                    // handled by the same catch.
                    Objects.requireNonNull(responseBody)
                    val responseText = responseBody!!.string()
                    LogUtils.file(
                        "HttpService",
                        "url=" + url + " request-id=" + requestId,
                    )
                    SudLogger.d(
                        tag,
                        "url=" + url + " request-id=" + requestId,
                    )
                    val result = JSONObject(responseText)
                    // getInt throws JSONException when ret_code is missing or not numeric, while
                    // ret_msg is optional and a missing one leaves optString's default.
                    code = result.getInt("ret_code")
                    message = result.optString("ret_msg")
                } catch (e: Exception) {
                    val errorMessage = "fqs error :" + LogUtils.getErrorInfo(e)
                    SudLogger.e(tag, errorMessage)
                    LogUtils.file("HttpService", errorMessage)
                    // Example: with no message URL configured, code is still 0 here, so it becomes
                    // ErrorMapper's code for the NullPointerException and the message becomes the
                    // exception text.
                    if (code == 0) {
                        code = ErrorMapper.toCode(e)
                        message = e.toString()
                    } else {
                        message = "success"
                    }
                }
                // Success and failure both go through the same ResultTask posted to the UI thread,
                // so the callback is never invoked on the network thread.
                ThreadUtils.postUITask(
                    ResultTask(
                        code,
                        secondArg as SendCallback?,
                        message,
                    ),
                )
                return
            }
            24 -> {
                // Same rule as branch 22, with a ResultCallback in place of the TaggedHolder: code
                // 0 passes secondArg to onSuccess, and any other code passes the holder's code and
                // message to onFailure.
                val resultHolder = receiver as ResultHolder
                val code = resultHolder.code
                val resultCallback = firstArg as ResultCallback
                if (code == 0) {
                    resultCallback.onSuccess(
                        secondArg as String?,
                    )
                    return
                }
                resultCallback.onFailure(
                    code,
                    resultHolder.message,
                )
                return
            }
            else -> {
                // Reached by every code outside 0 to 24. The request id is stored on the target
                // first, whatever the outcome of the load.
                val loadRequest = (receiver as ContentLoader).request
                val requestId = firstArg as String?
                val loadTarget = loadRequest.target as LoadTarget
                loadTarget.requestId = requestId
                val loadResult = secondArg as LoadResult
                val item = loadResult.item()
                val contentView = loadTarget.view
                // A null item leaves the cache and the dirty flag untouched. A non-null item is
                // cached at its index, replacing any earlier item there, and the view is marked
                // dirty.
                if (item != null) {
                    val model = contentView.model
                    val index = loadResult.index()
                    model.cache.items.put(index, item)
                    contentView.dirty = true
                }
                // refresh() runs on every call, even when no item was cached, so the view always
                // redraws after a load completes.
                contentView.refresh()
                return
            }
        }
    }
}
