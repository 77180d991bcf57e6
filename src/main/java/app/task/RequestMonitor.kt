package app.task

import app.concurrent.CompleterFuture
import java.util.Collections

/** Keeps the futures of the capture requests still running; each is removed when it is done. */
class RequestMonitor {
    @JvmField
    val requestListeners: MutableList<CompleterFuture> = Collections.synchronizedList(ArrayList<CompleterFuture>())
}
