package report

import detection.DetectionTrace
import java.util.UUID

/** Reports one SDK step: its trace, the URL it called, and a trace id that its retries share. */
class EventReporter {
    @JvmField
    val traceId: String = UUID.randomUUID().toString()
    @JvmField
    var trace: DetectionTrace? = null
    @JvmField
    var url: String? = null

    fun setTrace(trace: DetectionTrace?) {
        this.trace = trace
    }

    fun setUrl(url: String?) {
        this.url = url
    }
}
