package sources

import android.media.MediaPlayer

/** Where a player's audio comes from: a file path or a URL. */
class AudioSource(@JvmField val url: String) {
    fun applyTo(player: MediaPlayer) = player.setDataSource(url)
}
