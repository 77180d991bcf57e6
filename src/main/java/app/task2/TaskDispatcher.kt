/*
 * Runs one of several deferred jobs on whatever thread executes it. An integer kind picks the job,
 * and five untyped slots carry its arguments. Each constructor fills the slots in a fixed layout
 * for its kind, and run casts them back to fetch a signing key, start SDK initialization, request
 * a session token, forward arguments to platform plugin helpers, or talk to a config service. Kind
 * 10 fetches the config, records the outcome and posts a follow-up dispatcher to the UI thread.
 * That follow-up either notifies listeners or starts initialization, or else retries the config
 * fetch up to a limit and then reports failure. Kind 9 posts its token outcome to a listener
 * through the same UI-task path.
 */
package app.task2

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import auth.AuthCallback
import callback.TokenCallbackEvent
import com.google.android.gms.auth.UserRecoverableAuthException
import config.AppInfo
import detection.DetectionCallback
import detection.DetectionTrace
import detection.InitSdkListener
import detection.NetworkDetector
import error.ErrorMapper
import http.HttpClients
import http.HttpService
import http.InitRetryParams
import http.InitTask
import io.flutter.plugins.googlesignin.GoogleSignInPlugin
import io.flutter.plugins.googlesignin.Messages
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import io.sentry.ILogger
import io.sentry.android.core.ViewHierarchyEventProcessor
import io.sentry.protocol.ViewHierarchy
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import listener.TokenListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import report.EventReporter
import request.RequestConfig
import result.ResultHolder
import sdk.SdkManager
import session.SessionClient
import session.SessionHolder
import settings.SdkConfig
import tech.sud.gip.base.ThreadUtils
import tech.sud.gip.core.ISudListenerInitSDK
import tech.sud.gip.core.SudInitSDKParamModel
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils
import token.ResponseHolder
import trace.TokenResult
import trace.TokenStore

/**
 * Runnable whose work is chosen by [kind]; the five slots hold that work's arguments.
 */
class TaskDispatcher : Runnable {
    /**
     * Selects the branch of run. Values 0 through 10 have their own branch, and every other value,
     * including the 11 that kind 10 posts, runs the fallback branch.
     */
    @JvmField
    val kind: Int
    /**
     * The five argument slots are untyped, and which type sits in which slot depends on kind. Run
     * casts each one back, so a mismatched value fails with ClassCastException when the task runs,
     * not when it is built.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?
    @JvmField
    val fifth: Any?

    constructor(
        holder: SessionHolder?,
        url: String?,
        millis: Long,
        payload: Any?,
        config: RequestConfig?,
        callback: AuthCallback?,
    ) {
        // Session-token job: holder, url, payload, config and callback fill the slots in order,
        // and millis is not stored.
        kind = 2
        first = holder
        second = url
        third = payload
        fourth = config
        fifth = callback
    }

    /**
     * Kind comes from the caller. Host goes to second and webView to third, matching the slot
     * layout that kinds 4 and 7 read.
     */
    constructor(
        client: WebViewClient?,
        webView: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?,
        kind: Int,
    ) {
        this.kind = kind
        first = client
        third = webView
        fourth = handler
        second = host
        fifth = realm
    }

    /**
     * Sign-in job of kind 3. Account lands in second and recoverAuth in third, the order that run
     * reads them back in.
     */
    constructor(
        delegate: GoogleSignInPlugin.Delegate?,
        recoverAuth: Boolean?,
        result: Messages.Result<*>?,
        exception: UserRecoverableAuthException?,
        account: String?,
    ) {
        kind = 3
        first = delegate
        third = recoverAuth
        fourth = result
        fifth = exception
        second = account
    }

    /**
     * General form whose parameters arrive as first, third, second. Callers must therefore pass
     * the second-slot value in third position, and kind 10 relies on this when it builds its
     * follow-up task.
     */
    constructor(
        first: Any?,
        third: Any?,
        second: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.first = first
        this.third = third
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Config-fetch job of kind 10. retryParams rides in fifth and is handed to the follow-up task
     * unchanged.
     */
    constructor(
        service: HttpService?,
        url: String?,
        tokenResult: TokenResult?,
        config: RequestConfig?,
        retryParams: InitRetryParams?,
    ) {
        kind = 10
        first = service
        second = url
        third = tokenResult
        fourth = config
        fifth = retryParams
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch reads its slots by the layout of the constructor that made it. Kinds 3 to 8
        // only forward the slots, in a branch-specific order, to a static helper.
        when (kind) {
            0 -> {
                // Kind 0 pairs with a thread waiting on this condition. The fetched value goes
                // back through the shared ObjectRef rather than a return value.
                val condition = fifth as Condition?
                val openIdKeyUrl = first as URL
                val result = third as Ref.ObjectRef<String?>
                val kid = second as String
                val lock = fourth as ReentrantLock
                val connection = openIdKeyUrl.openConnection() as HttpURLConnection
                try {
                    val inputStream = connection.inputStream
                    // Reads the whole response as UTF-8 text with an 8 KiB buffer, then parses it
                    // as one JSON object.
                    val body = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).readText()
                    connection.inputStream.close()
                    // Looks the key id up among the top-level entries. An absent id gives an empty
                    // string from optString, and any network or parse error leaves the ref as it
                    // was.
                    result.element = JSONObject(body).optString(kid)
                } catch (exception: Exception) {
                    // Errors are only logged, so the waiter can judge success only from what the
                    // ref holds.
                    Log.d(OpenIdKeyFetcher::class.java.name, exception.message ?: "Error getting public key")
                } finally {
                    connection.disconnect()
                    // Signalling in finally, under the lock, wakes the waiter on success and
                    // failure alike. condition must be non-null, or the signal throws.
                    lock.withLock {
                        condition!!.signal()
                    }
                }
            }

            1 -> {
                val detector = first as NetworkDetector
                // Starts from a default model and copies the five fields only when the detector
                // has a param model. Otherwise the SDK is initialized with the defaults.
                val model = SudInitSDKParamModel()
                val paramModel = detector.paramModel
                if (paramModel != null) {
                    model.context = paramModel.context
                    model.appId = paramModel.appId
                    model.appKey = paramModel.appKey
                    model.isTestEnv = paramModel.isTestEnv
                    model.userId = paramModel.userId
                }
                // Each trace goes both into the listener, paired with its callback, and directly
                // to initSdk.
                val primaryTrace = second as DetectionTrace?
                val secondaryTrace = fifth as DetectionTrace?
                SdkManager.initSdk(
                    model,
                    InitSdkListener(
                        detector,
                        third as DetectionCallback?,
                        primaryTrace,
                        fourth as DetectionCallback?,
                        secondaryTrace,
                    ),
                    primaryTrace,
                    secondaryTrace,
                )
            }

            2 -> {
                // The holder's client is cast to SessionClient, so a holder with any other client
                // throws before a request is made.
                val sessionClient = (first as SessionHolder).sessionClient as SessionClient
                val callback = fifth as AuthCallback?
                sessionClient.requestToken(second as String?, third, fourth as RequestConfig?, callback)
            }

            3 -> {
                // Arguments go out as first, third, fourth, fifth, second.
                GoogleSignInPlugin.Delegate.m(
                    first as GoogleSignInPlugin.Delegate?,
                    third as Boolean?,
                    fourth as Messages.Result<String>?,
                    fifth as UserRecoverableAuthException?,
                    second as String?,
                )
            }

            4 -> {
                // Arguments go out as first, third, fourth, second, fifth, so the host follows the
                // handler.
                WebViewClientProxyApi.WebViewClientCompatImpl.m(
                    first as WebViewClientProxyApi.WebViewClientCompatImpl?,
                    third as WebView?,
                    fourth as HttpAuthHandler?,
                    second as String?,
                    fifth as String?,
                )
            }

            5 -> {
                WebViewClientProxyApi.WebViewClientCompatImpl.z(
                    first as WebViewClientProxyApi.WebViewClientCompatImpl?,
                    third as WebView?,
                    second as String?,
                    fourth as String?,
                    fifth as String?,
                )
            }

            6 -> {
                WebViewClientProxyApi.WebViewClientImpl.a(
                    first as WebViewClientProxyApi.WebViewClientImpl?,
                    third as WebView?,
                    second as String?,
                    fourth as String?,
                    fifth as String?,
                )
            }

            7 -> {
                // Same order as kind 4, with the host read from second after the handler.
                WebViewClientProxyApi.WebViewClientImpl.d(
                    first as WebViewClientProxyApi.WebViewClientImpl?,
                    third as WebView?,
                    fourth as HttpAuthHandler?,
                    second as String?,
                    fifth as String?,
                )
            }

            8 -> {
                ViewHierarchyEventProcessor.a(
                    first as AtomicReference<ViewHierarchy?>?,
                    third as View?,
                    second as List<Nothing>?,
                    fourth as CountDownLatch?,
                    fifth as ILogger?,
                )
            }

            9 -> {
                // Kind 9 posts the app id to the service's fqs URL and reads a token from the
                // reply. code, msg and responseHolder start as success values and change only
                // through what the reply or an exception supplies.
                val appInfo = third as AppInfo?
                val tokenResult = second as TokenResult
                val config = fourth as RequestConfig?
                val service = first as HttpService
                val tag = HttpService.TAG
                val responseHolder = ResponseHolder(0)
                var responseText = ""
                var msg: String? = "success"
                var code = 0
                // Set once the response has been read and logged; reported back on a parse failure.
                var body: String? = null
                try {
                    val json = JSONObject()
                    // appInfo must be non-null. A null value throws here and is reported through
                    // the catch branch with a mapped code.
                    json.put("app_id", appInfo!!.appId)
                    json.put("uid", appInfo.appId)
                    val content = json.toString()
                    val url = service.fqsUrl
                    val requestId = tokenResult.requestId
                    val requestBody = content.toRequestBody("application/json; charset=utf-8".toMediaType())
                    val builder = HttpService.newRequestBuilder(requestId, config, null)
                    builder.url(url)
                    builder.post(requestBody)
                    HttpClients.prepare(builder)
                    val request = builder.build()
                    // execute is synchronous and blocks the running thread until the reply
                    // arrives. A missing body makes the non-null assertion below throw into the
                    // catch branch.
                    val responseBody = HttpClients.client.newCall(request).execute().body
                    val text = responseBody!!.string()
                    LogUtils.file("HttpService", "url=" + url + " request-id=" + requestId)
                    SudLogger.d(tag, "url=" + url + " request-id=" + requestId)
                    // Resetting code to 0 before parsing means a malformed reply is mapped from
                    // its exception, while a ret_code already read is kept. For example, a reply
                    // of {} fails at getInt, and code becomes ErrorMapper.toCode(e).
                    code = 0
                    // Keeping the raw text lets the catch branch copy it into
                    // tokenResult.response.
                    body = text
                    val result = JSONObject(text)
                    code = result.getInt("ret_code")
                    msg = result.optString("ret_msg")
                    val data = result.optJSONObject("data")
                    if (data != null) {
                        // The token is copied only when a data object is present. Otherwise
                        // responseHolder stays as constructed.
                        responseHolder.accessToken = data.optString("access_token")
                        data.optInt("expires_in")
                    }
                } catch (e: Exception) {
                    if (body != null) {
                        responseText = body
                    }
                    val errorInfo = "fqs error :" + LogUtils.getErrorInfo(e)
                    SudLogger.e(tag, errorInfo)
                    LogUtils.file("HttpService", errorInfo)
                    // Only an exception thrown before ret_code was parsed gets a mapped code and
                    // the exception text as its message. A service code read earlier is kept.
                    if (code == 0) {
                        code = ErrorMapper.toCode(e)
                        msg = e.toString()
                    }
                    // tokenResult is written only on an exception. A reply with a nonzero ret_code
                    // that parses cleanly leaves it untouched and reaches the listener only
                    // through code.
                    tokenResult.response = responseText
                    tokenResult.code = code
                    if (msg != null) {
                        tokenResult.message = msg
                    }
                }
                // Runs after both paths, so the listener hears back either way. It gets the
                // service's ret_code and ret_msg, or a mapped error.
                ThreadUtils.postUITask(TokenCallbackEvent(code, fifth as TokenListener?, responseHolder, msg))
            }

            10 -> {
                // Kind 10 fetches the config JSON and takes the token URL from url and an optional
                // checker URL from checker.url. It then hands both to a follow-up task.
                val url = second as String?
                val tokenResult = third as TokenResult
                val config = fourth as RequestConfig?
                val service = first as HttpService
                var checkerUrl = ""
                val resultHolder = ResultHolder(1)
                var sdkTokenUrl = ""
                var response = ""
                try {
                    // An exception from fetch or parsing finds code still 0 and gets mapped. An
                    // empty url sets -1 without throwing.
                    resultHolder.code = 0
                    resultHolder.message = "success"
                    response = HttpService.fetch(url, tokenResult.requestId, config, service.configReporter, null)
                    sdkTokenUrl = ""
                    val json = JSONObject(response)
                    // getString throws when url is absent, sending control to the catch branch
                    // with sdkTokenUrl still empty.
                    sdkTokenUrl = json.getString("url")
                    if (TextUtils.isEmpty(sdkTokenUrl)) {
                        resultHolder.code = -1
                        resultHolder.message = "url is null or empty"
                    }
                    val checker = json.optJSONObject("checker")
                    if (checker != null) {
                        checkerUrl = checker.optString("url")
                    }
                } catch (exception: Exception) {
                    val errorInfo = "fqs error :" + LogUtils.getErrorInfo(exception)
                    SudLogger.e(HttpService.TAG, errorInfo)
                    LogUtils.file("HttpService", errorInfo)
                    if (resultHolder.code == 0) {
                        resultHolder.code = ErrorMapper.toCode(exception)
                        resultHolder.message = exception.toString()
                    }
                    tokenResult.response = response
                    tokenResult.code = resultHolder.code
                    val message = resultHolder.message
                    if (message != null) {
                        tokenResult.message = message
                    }
                }
                // Recorded on every path, after any failure details were written into tokenResult
                // above.
                TokenStore.record(tokenResult)
                // Through the general constructor's order, resultHolder lands in third,
                // sdkTokenUrl in second, retryParams in fourth and checkerUrl in fifth. These are
                // exactly the slots the fallback branch reads under kind 11.
                ThreadUtils.postUITask(
                    TaskDispatcher(service, resultHolder, sdkTokenUrl, fifth as InitRetryParams?, checkerUrl, 11)
                )
            }

            else -> {
                // Fallback branch, reached with kind 11 from kind 10. The checker URL is stored
                // whatever the outcome, and whether the token URL is empty decides between success
                // handling and retry.
                val service = first as HttpService
                val resultHolder = third as ResultHolder
                val sdkTokenUrl = second as String?
                val retryParams = fourth as InitRetryParams
                service.checkerUrl = fifth as String?
                if (!TextUtils.isEmpty(sdkTokenUrl)) {
                    service.sdkTokenUrl = sdkTokenUrl
                    val owner = retryParams.service
                    val context = retryParams.context
                    val appId = retryParams.appId
                    val appKey = retryParams.appKey
                    val isTestEnv = retryParams.isTestEnv
                    val initTrace = retryParams.initTrace
                    // When the SDK is already initialized, each waiting listener is told of
                    // success under the owner's lock, then the list is dropped and initializing
                    // cleared. A null list is only logged and leaves the flag set.
                    if (owner.sdkInitialized) {
                        synchronized(owner) {
                            val listeners = owner.listenerList
                            if (listeners == null) {
                                LogUtils.file("HttpService", "error notifyInitSdkSuccess but listenerList is null")
                            } else {
                                val size = listeners.size
                                var index = 0
                                while (index < size) {
                                    val listener = listeners[index]
                                    index++
                                    (listener as ISudListenerInitSDK).onSuccess()
                                }
                                owner.listenerList = null
                                owner.initializing.set(false)
                            }
                        }
                    } else {
                        // Otherwise initialization starts. A fresh EventReporter, bound to the
                        // init trace and the owner's token URL, is installed before InitTask runs
                        // on the shared executor.
                        SdkConfig.shared.init(context)
                        val tokenUrl = owner.sdkTokenUrl
                        val packageName = context.packageName
                        val reporter = EventReporter()
                        owner.initReporter = reporter
                        reporter.setTrace(initTrace)
                        owner.initReporter.setUrl(tokenUrl)
                        val initTask = InitTask(owner, appId, appKey, packageName, isTestEnv, tokenUrl)
                        HttpClients.executor.execute(initTask)
                    }
                } else {
                    // Empty token URL: the failure text combines app id, environment, ret_code and
                    // the holder's message. Whichever path below ends in failure reports it.
                    val builder = StringBuilder("getFQSInfo fail appId=" + SdkManager.appId)
                    builder.append(" isTestEnv=" + SdkManager.isTestEnv)
                    builder.append(" ")
                    builder.append(" ret_code=" + resultHolder.code)
                    builder.append(" null == getSDKTokenUrl || getSDKTokenUrl.isEmpty(), Please contact SUD, Open production environment service")
                    val message = resultHolder.message
                    if (message != null) {
                        builder.append(message)
                    }
                    val code = resultHolder.code
                    val errorMessage = builder.toString()
                    val maxRetries = retryParams.maxRetries
                    // Retries only while retryCount is below a positive maxRetries. For example,
                    // maxRetries 3 with retryCount 2 refetches with count 3; the next failure sees
                    // 3 < 3 as false and reports failure, and maxRetries 0 fails at once.
                    if (maxRetries > 0) {
                        val retryCount = retryParams.retryCount
                        if (retryCount < maxRetries) {
                            val owner = retryParams.service
                            val context = retryParams.context
                            val appId = retryParams.appId
                            val appKey = retryParams.appKey
                            val isTestEnv = retryParams.isTestEnv
                            val nextRetry = retryCount + 1
                            val configTrace = retryParams.configTrace
                            val initTrace = retryParams.initTrace
                            val configReporter = owner.configReporter
                            // Each reporter's trace is re-bound, and the trace takes that
                            // reporter's id, so the retry's events carry the same trace id. A
                            // missing reporter or trace skips the step.
                            if (configReporter != null && configTrace != null) {
                                configReporter.setTrace(configTrace)
                                configTrace.setTraceId(configReporter.traceId)
                            }
                            val initReporter = owner.initReporter
                            if (initReporter != null && initTrace != null) {
                                initReporter.setTrace(initTrace)
                                initTrace.setTraceId(owner.initReporter.traceId)
                            }
                            // The next attempt gets new InitRetryParams with the incremented count
                            // and all other values carried over.
                            owner.fetchConfig(
                                appId,
                                nextRetry,
                                InitRetryParams(owner, context, appId, appKey, isTestEnv, initTrace, maxRetries, nextRetry, configTrace),
                                configTrace,
                            )
                        } else {
                            retryParams.service.notifyInitSdkFailure(code, errorMessage)
                        }
                    } else {
                        retryParams.service.notifyInitSdkFailure(code, errorMessage)
                    }
                }
                // Cleared on every path through this branch, after any retry above has read it.
                service.configReporter = null
            }
        }
    }
}
