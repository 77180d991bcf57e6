package app.sdk

/** An SDK error that carries the backend's error: type, message and code. */
class SdkServiceException(@JvmField val requestError: RequestError, message: String?) : SdkException(message) {
    class RequestError(@JvmField val errorType: String?, private val errorMessage: String?, @JvmField val errorCode: Int) {
        fun getErrorMessage(): String? = errorMessage
    }
}
