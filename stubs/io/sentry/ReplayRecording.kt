// Stand-in for Sentry's replay recording: a segment id and its recorded events.
package io.sentry

class ReplayRecording(@JvmField val segmentId: Int, @JvmField val payload: List<Any?>)
