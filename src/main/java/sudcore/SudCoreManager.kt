package sudcore

/** The game core manager; its log tag. */
object SudCoreManager {
    const val TAG = "SudCoreManager"
}
