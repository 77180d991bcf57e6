package app.camera

/** One media period in the player's queue: the period's uid and the window sequence it was queued under. */
data class QueueEntry(@JvmField val periodUid: Any, @JvmField val windowSequence: Long)
