package detection

import tech.sud.gip.core.ISudListenerInitSDK
import tech.sud.gip.core.SudInitSDKParamModel

/** Runs the network detection; its SDK init step uses [paramModel] (TaskDispatcher kind 1). */
class NetworkDetector(@JvmField var paramModel: SudInitSDKParamModel?) {
    @Volatile
    @JvmField
    var sdkReady = false
}

/** Told a detection step's outcome. */
interface DetectionCallback {
    fun onSuccess()

    fun onFailure(code: Int, msg: String?)
}

/** One detection step's trace: the id it shares with its reporter and the code it ended with. */
class DetectionTrace(@JvmField val step: String) {
    @JvmField
    var traceId: String? = null
    @JvmField
    var resultCode: Int? = null

    fun setTraceId(id: String?) {
        traceId = id
    }
}

/** Ends the detector's SDK init step: stamps both traces and tells both callbacks. */
class InitSdkListener(
    private val detector: NetworkDetector,
    private val primaryCallback: DetectionCallback?,
    private val primaryTrace: DetectionTrace?,
    private val secondaryCallback: DetectionCallback?,
    private val secondaryTrace: DetectionTrace?,
) : ISudListenerInitSDK {
    override fun onSuccess() {
        detector.sdkReady = true
        primaryTrace?.resultCode = 0
        secondaryTrace?.resultCode = 0
        primaryCallback?.onSuccess()
        secondaryCallback?.onSuccess()
    }

    override fun onFailure(code: Int, msg: String?) {
        primaryTrace?.resultCode = code
        secondaryTrace?.resultCode = code
        primaryCallback?.onFailure(code, msg)
        secondaryCallback?.onFailure(code, msg)
    }
}
