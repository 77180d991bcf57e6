package lifecycle

/** Marks that a one-time start has happened (kind 14). */
class StartGuard(@Volatile @JvmField var started: Boolean = false)
