package http

import app.task2.TaskDispatcher
import detection.DetectionTrace
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import report.EventReporter
import request.RequestConfig
import tech.sud.gip.core.ISudListenerInitSDK
import trace.TokenResult

/**
 * The SDK's service state: [fqsUrl] answers tokens, [configUrl] answers the SDK token and checker
 * URLs; init listeners wait in [listenerList] until the init succeeds or fails.
 */
class HttpService(@JvmField var fqsUrl: String, @JvmField var configUrl: String) {
    @JvmField
    var checkerUrl: String? = null
    @JvmField
    var sdkTokenUrl: String? = null
    @JvmField
    var configReporter: EventReporter? = null
    @JvmField
    var initReporter: EventReporter = EventReporter()
    @Volatile
    @JvmField
    var sdkInitialized = false
    @JvmField
    var listenerList: ArrayList<ISudListenerInitSDK>? = null
    @JvmField
    val initializing = AtomicBoolean(false)

    /** Fetches the config on the HTTP executor (TaskDispatcher kind 10, then kind 11 on the UI thread). */
    fun fetchConfig(appId: String?, retryCount: Int, params: InitRetryParams, trace: DetectionTrace?) {
        configReporter?.setTrace(trace)
        val tokenResult = TokenResult(newRequestId())
        HttpClients.executor.execute(TaskDispatcher(this, configUrl, tokenResult, RequestConfig(), params))
    }

    fun notifyInitSdkSuccess() {
        sdkInitialized = true
        finishInit { it.onSuccess() }
    }

    fun notifyInitSdkFailure(code: Int, msg: String?) = finishInit { it.onFailure(code, msg) }

    /** Tells each waiting listener once, under this service's lock, then drops them. */
    private fun finishInit(tell: (ISudListenerInitSDK) -> Unit) {
        synchronized(this) {
            listenerList?.forEach(tell)
            listenerList = null
            initializing.set(false)
        }
    }

    companion object {
        const val TAG = "HttpService"
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        fun newRequestId(): String = UUID.randomUUID().toString().replace("-", "")

        /** A request carrying [requestId], the config's headers and [headers]. */
        @JvmStatic
        fun newRequestBuilder(requestId: String?, config: RequestConfig?, headers: Map<String, String>?): Request.Builder {
            val builder = Request.Builder()
            if (requestId != null) builder.header("Request-Id", requestId)
            config?.headers?.forEach { (k, v) -> builder.header(k, v) }
            headers?.forEach { (k, v) -> builder.header(k, v) }
            return builder
        }

        /** GETs [url] and answers the body; a failed status throws. */
        @JvmStatic
        fun fetch(url: String?, requestId: String?, config: RequestConfig?, reporter: EventReporter?, headers: Map<String, String>?): String {
            reporter?.setUrl(url)
            return call(newRequestBuilder(requestId, config, headers).url(requireNotNull(url) { "url is null" }))
        }

        /** POSTs [json] to [url] and answers the body; a failed status throws. */
        @JvmStatic
        fun post(url: String?, json: String, requestId: String?, config: RequestConfig?): String =
            call(newRequestBuilder(requestId, config, null).url(requireNotNull(url) { "url is null" }).post(json.toRequestBody(JSON)))

        private fun call(builder: Request.Builder): String {
            HttpClients.prepare(builder)
            HttpClients.client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                return response.body!!.string()
            }
        }
    }
}
