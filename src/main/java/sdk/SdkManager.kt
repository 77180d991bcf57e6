package sdk

import detection.DetectionTrace
import http.HttpService
import http.InitRetryParams
import report.EventReporter
import session.SessionHolder
import tech.sud.gip.core.ISudListenerInitSDK
import tech.sud.gip.core.SudInitSDKParamModel

/** The SDK's entry: the app it was started for, its session and its service. */
object SdkManager {
    const val MAX_RETRIES = 3

    @JvmField
    var appId: String? = null
    @JvmField
    var isTestEnv = false
    @JvmField
    var holder: SessionHolder? = null
    /** Set by the app with its service addresses before initSdk. */
    @JvmField
    var service: HttpService? = null

    /**
     * Queues [listener] for the init's outcome and starts the config fetch unless one is running;
     * an initialized SDK answers at once.
     */
    @JvmStatic
    fun initSdk(model: SudInitSDKParamModel, listener: ISudListenerInitSDK, configTrace: DetectionTrace?, initTrace: DetectionTrace?) {
        appId = model.appId
        isTestEnv = model.isTestEnv
        val service = service
        val context = model.context
        if (service == null || context == null) {
            listener.onFailure(-1, "SDK service or context not set")
            return
        }
        synchronized(service) {
            if (service.sdkInitialized) {
                listener.onSuccess()
                return
            }
            (service.listenerList ?: ArrayList<ISudListenerInitSDK>().also { service.listenerList = it }).add(listener)
            if (!service.initializing.compareAndSet(false, true)) return
        }
        service.configReporter = EventReporter()
        val params = InitRetryParams(service, context, model.appId, model.appKey, model.isTestEnv, initTrace, MAX_RETRIES, 0, configTrace)
        service.fetchConfig(model.appId, 0, params, configTrace)
    }
}
