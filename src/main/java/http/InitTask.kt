package http

import android.content.Context
import detection.DetectionTrace
import error.ErrorMapper
import org.json.JSONObject

/** What a config fetch needs to be retried or to go on to the SDK init. */
class InitRetryParams(
    @JvmField val service: HttpService,
    @JvmField val context: Context,
    @JvmField val appId: String?,
    @JvmField val appKey: String?,
    @JvmField val isTestEnv: Boolean,
    @JvmField val initTrace: DetectionTrace?,
    @JvmField val maxRetries: Int,
    @JvmField val retryCount: Int,
    @JvmField val configTrace: DetectionTrace?,
)

/**
 * The SDK init: asks [tokenUrl] to accept the app, then tells [service]'s init listeners the
 * outcome (`ret_code` 0 is success).
 */
class InitTask(
    private val service: HttpService,
    private val appId: String?,
    private val appKey: String?,
    private val packageName: String,
    private val isTestEnv: Boolean,
    private val tokenUrl: String?,
) : Runnable {
    override fun run() {
        try {
            val json = JSONObject().put("app_id", appId).put("app_key", appKey)
                .put("package_name", packageName).put("is_test_env", isTestEnv)
            val result = JSONObject(HttpService.post(tokenUrl, json.toString(), HttpService.newRequestId(), null))
            val code = result.getInt("ret_code")
            if (code == 0) service.notifyInitSdkSuccess() else service.notifyInitSdkFailure(code, result.optString("ret_msg"))
        } catch (e: Exception) {
            service.notifyInitSdkFailure(ErrorMapper.toCode(e), e.toString())
        }
    }
}
