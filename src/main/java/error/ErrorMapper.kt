/*
 * Maps the exception behind a failed request to one of the fixed error codes below, which InitTask
 * hands to the init listeners.
 */
package error

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException

/** The SDK's error code for a failed request's exception. */
object ErrorMapper {
    const val UNKNOWN_HOST = -1001
    const val TIMEOUT = -1002
    const val CONNECT = -1003
    const val IO = -1004
    const val BAD_RESPONSE = -1005
    const val OTHER = -1

    /**
     * Order matters: the first three are IOException subclasses, so they must be matched before
     * the IO branch.
     */
    @JvmStatic
    fun toCode(e: Throwable): Int = when (e) {
        is UnknownHostException -> UNKNOWN_HOST
        is SocketTimeoutException -> TIMEOUT
        is ConnectException -> CONNECT
        is IOException -> IO
        is JSONException -> BAD_RESPONSE
        else -> OTHER
    }
}
