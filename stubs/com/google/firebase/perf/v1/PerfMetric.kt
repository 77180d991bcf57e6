// Stand-in for Firebase Performance's PerfMetric proto: one of a gauge, trace or network metric, with the app's process state.
package com.google.firebase.perf.v1

/**
 * Unset metrics stay null here, whereas a generated proto getter returns a default instance.
 */
class PerfMetric private constructor(b: Builder) {
    @JvmField val gaugeMetric: GaugeMetric? = b.gauge
    @JvmField val traceMetric: TraceMetric? = b.trace
    @JvmField val networkRequestMetric: NetworkRequestMetric? = b.network
    @JvmField val applicationProcessState: Any? = b.state

    class Builder {
        internal var gauge: GaugeMetric? = null
        internal var trace: TraceMetric? = null
        internal var network: NetworkRequestMetric? = null
        internal var state: Any? = null

        fun b(metric: GaugeMetric) = apply { gauge = metric }
        fun e(metric: TraceMetric) = apply { trace = metric }
        fun d(metric: NetworkRequestMetric) = apply { network = metric }
        fun c(processState: Any?) = apply { state = processState }
        fun build() = PerfMetric(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
