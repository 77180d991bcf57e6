// Stand-in for Firebase Performance's TraceMetric proto: name, times, counters, subtraces, attributes and sessions.
package com.google.firebase.perf.v1

/**
 * An unset name stays null here, where a generated proto gives an empty string.
 */
class TraceMetric private constructor(b: Builder) {
    @JvmField val name: String? = b.name
    @JvmField val clientStartTimeUs: Long = b.start
    @JvmField val durationUs: Long = b.duration
    @JvmField val counters: Map<String, Long> = HashMap(b.counters)
    @JvmField val subtraces: List<TraceMetric> = ArrayList(b.subtraces)
    @JvmField val customAttributes: Map<String, String> = HashMap(b.attributes)
    @JvmField val perfSessions: List<Any?> = ArrayList(b.sessions)

    class Builder {
        internal var name: String? = null
        internal var start = 0L
        internal var duration = 0L
        internal val counters = LinkedHashMap<String, Long>()
        internal val subtraces = ArrayList<TraceMetric>()
        internal val attributes = LinkedHashMap<String, String>()
        internal val sessions = ArrayList<Any?>()

        fun m(value: String?) = apply { name = value }
        fun k(value: Long) = apply { start = value }
        fun l(value: Long) = apply { duration = value }
        fun i(count: Long, counterName: String) = apply { counters[counterName] = count }
        fun e(subtrace: TraceMetric) = apply { subtraces.add(subtrace) }
        fun h(values: Map<String, String>) = apply { attributes.putAll(values) }
        fun a(values: Iterable<*>) = apply { sessions.addAll(values) }
        fun build() = TraceMetric(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
