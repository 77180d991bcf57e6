package session

import auth.AuthCallback
import error.ErrorMapper
import http.HttpService
import org.json.JSONObject
import request.RequestConfig
import tech.sud.gip.base.ThreadUtils

/** The logged-in session: its client and the session settings the server gave. */
class SessionHolder(@JvmField val sessionClient: Any?, @JvmField var session: Any?)

/** Requests session tokens from the game service. */
class SessionClient {
    /**
     * POSTs [payload] (a map or JSON) to [url]; `ret_code` 0 answers `data.token`. The outcome
     * reaches [callback] on the UI thread.
     */
    fun requestToken(url: String?, payload: Any?, config: RequestConfig?, callback: AuthCallback?) {
        var code: Int
        var message: String?
        var token: String? = null
        try {
            val body = if (payload is Map<*, *>) JSONObject(payload).toString() else (payload ?: "{}").toString()
            val result = JSONObject(HttpService.post(url, body, HttpService.newRequestId(), config))
            code = result.getInt("ret_code")
            message = result.optString("ret_msg")
            token = result.optJSONObject("data")?.optString("token")
        } catch (e: Exception) {
            code = ErrorMapper.toCode(e)
            message = e.toString()
        }
        ThreadUtils.postUITask { callback?.onResult(code, message, token) }
    }
}
