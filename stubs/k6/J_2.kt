// Stand-in for the Firebase sessions event: the session's id, the event type and its time.
package k6

data class J_2(@JvmField val sessionId: String, @JvmField val eventType: Int, @JvmField val timestampUs: Long)
