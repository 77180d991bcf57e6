package counters

/** Counts work still pending; each finished run takes one off (kind 9). */
class BusyCounter(@Volatile @JvmField var pendingCount: Int = 0)
