/*
 * Holds a HandlerThread and a Handler, filled by CodecUtils.startHandlerThread.
 */
package quavivio.decode

import android.os.Handler
import android.os.HandlerThread

data class HandlerHolder(
    var thread: HandlerThread? = null,

    var handler: Handler? = null
)
