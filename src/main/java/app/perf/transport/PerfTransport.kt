package app.perf.transport

import app.perf.model.AppProcessState
import com.google.firebase.perf.v1.PerfMetric

/** Builds each metric with the app's process state and keeps it, in order, for sending. */
class PerfTransport {
    @JvmField
    val pending = ArrayList<PerfMetric>()

    @Synchronized
    fun dispatch(builder: PerfMetric.Builder, state: AppProcessState) {
        pending.add(builder.c(state).build())
    }
}
