package app.video

/** Runs work on the primary branch while usePrimary is set, on the other branch otherwise. */
class BranchingExecutor(@Volatile @JvmField var usePrimary: Boolean)
