package capture

import app.capture.CaptureFailure
import java.util.function.Consumer

/** A capture node's input side: failed requests go out through its error edge. */
class CaptureInput(@JvmField val errorEdge: Consumer<RequestError>)

/** A capture request being submitted: the link to the node it feeds and the completer told when it is done. */
class CaptureRequestTask(@JvmField val completer: Completer, @JvmField val link: Link) {
    fun interface Completer {
        fun onFinished()
    }

    class Link(@JvmField val node: Any)
}

/** A request the capture node is processing. */
class ProcessingRequest(@JvmField val requestId: Int)

/** Whether a request was aborted. */
class RequestState(@JvmField var aborted: Boolean = false)

/** A request's failure, by request id. */
data class RequestError(val requestId: Int, val failure: CaptureFailure)
