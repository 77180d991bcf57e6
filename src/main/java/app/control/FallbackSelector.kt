package app.control

/** Chooses the primary path while usePrimary is set, the fallback otherwise. */
class FallbackSelector(@Volatile @JvmField var usePrimary: Boolean)
