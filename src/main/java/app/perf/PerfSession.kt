package app.perf

/** A performance session: its id and whether its gauges are collected. */
class PerfSession(@JvmField val sessionId: String, @JvmField val isVerbose: Boolean)
