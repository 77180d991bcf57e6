// Stand-in for Sentry's span context: the trace and span ids.
package io.sentry

data class SpanContext(@JvmField val traceId: String, @JvmField val spanId: String)
