package sudgame

/** The game session client; its log tag. */
object SudSessionClient {
    const val TAG = "SudSessionClient"
}
