/*
 * Adapts each MediaPlayer callback to the matching PlayerWrapper method, which sends it to Dart as
 * an event; each class handles one event and keeps no state beyond its wrapper.
 */
package player

import android.media.MediaPlayer

/** The MediaPlayer's listeners, each handing its event to the wrapper it was built for. */
class PreparedListener(private val wrapper: PlayerWrapper) : MediaPlayer.OnPreparedListener {
    /**
     * MediaPlayer's -1 for an unknown duration becomes null, which PlayerWrapper reports as 0.
     */
    override fun onPrepared(mp: MediaPlayer) = wrapper.onPrepared(mp.duration.takeIf { it != -1 })
}

class CompletionListener(private val wrapper: PlayerWrapper) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) = wrapper.onCompletion()
}

class SeekCompleteListener(private val wrapper: PlayerWrapper) : MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mp: MediaPlayer) = wrapper.onSeekComplete()
}

class ErrorListener(private val wrapper: PlayerWrapper) : MediaPlayer.OnErrorListener {
    /**
     * The wrapper always answers true, which tells MediaPlayer the error was handled, so no
     * completion follows.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int) = wrapper.onError(what, extra)
}

class BufferingListener(private val wrapper: PlayerWrapper) : MediaPlayer.OnBufferingUpdateListener {
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) = wrapper.onBuffering(percent)
}
