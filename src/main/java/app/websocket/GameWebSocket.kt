package app.websocket

/** The game's socket: the bytes it receives go to [listener]. */
class GameWebSocket(@JvmField val listener: Listener) {
    fun interface Listener {
        fun onBytes(bytes: ByteArray?)
    }
}
