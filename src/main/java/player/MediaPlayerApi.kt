package player

import audio.context.AudioContextAndroid
import sources.AudioSource

/** The player calls a wrapped player offers; TaggedHolder(PlayerWrapper) drives a MediaPlayer with them. */
interface MediaPlayerApi {
    fun setDataSourceFrom(source: AudioSource)
    fun setDataSource(url: String)
    fun setPlaybackRate(rate: Float)
    fun setLooping(looping: Boolean)
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun seekTo(index: Int)
    fun start()
    fun pause()
    fun stop()
    fun reset()
    fun release()
    fun prepare()
    fun setAudioAttributes(context: AudioContextAndroid)
    fun getPosition(): Int
    fun getDuration(): Int?
    fun isEmpty(): Boolean
}
