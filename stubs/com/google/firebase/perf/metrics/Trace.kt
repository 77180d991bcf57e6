// Stand-in for Firebase Performance's trace: name, start and end times, counters, subtraces, attributes and sessions.
package com.google.firebase.perf.metrics

import java.util.concurrent.atomic.AtomicLong

class Trace(@JvmField val d: String) {
    /** Start and end times. */
    @JvmField
    var p: Timer = Timer()

    @JvmField
    var v: Timer = p

    /** Counters by name. */
    @JvmField
    val e = LinkedHashMap<String, Counter>()

    /** Subtraces. */
    @JvmField
    val i = ArrayList<Trace>()

    /** Sessions the trace ran in; read and written under its own lock. */
    @JvmField
    val g: MutableList<Z5.a_2?> = ArrayList()

    private val attributes = LinkedHashMap<String, String>()

    fun getAttributes(): Map<String, String> = HashMap(attributes)

    fun putAttribute(name: String, value: String) {
        attributes[name] = value
    }

    /** A wall-clock time in microseconds with a monotonic reading in nanoseconds. */
    class Timer(
        @JvmField val a: Long = System.currentTimeMillis() * 1000,
        @JvmField val nanos: Long = System.nanoTime(),
    ) {
        /** Microseconds from this time to [end]. */
        fun c(end: Timer): Long = (end.nanos - nanos) / 1000
    }

    class Counter(@JvmField val a: String) {
        @JvmField
        val b = AtomicLong()
    }
}
