package quavivio.decode

import android.view.MotionEvent
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import v7.a_2

/** The file being played; [ready] once its config is read and its decoder runs. */
class MediaSource(val file: File) {
    @Volatile var ready = false
}

fun interface TouchListener {
    fun onTouchEvent(event: MotionEvent): Boolean
}

/** The listeners that touches on the player's view are handed to. */
class TouchListenerSet {
    val listeners: MutableList<TouchListener> = CopyOnWriteArrayList()
}

/** Something that follows the animation: told its config, each rendered frame and the teardown. */
interface AnimPlugin {
    fun onConfig(config: VideoInfo) {}
    fun onRender(frameIndex: Int) {}
    fun onDestroy()
}

/** The player's plugins ([e]); [e] with no arguments tells them the frame being rendered. */
class PluginManager {
    @JvmField val e: MutableList<AnimPlugin> = CopyOnWriteArrayList()
    @Volatile var frameIndex = 0

    fun config(config: VideoInfo) = e.forEach { it.onConfig(config) }

    fun e() = e.forEach { it.onRender(frameIndex) }
}

/**
 * The VAP animation player: plays one file at a time through its [HardDecoder] and reports to
 * [listener] (config, start, frames, completion, teardown, errors).
 */
class Player(@JvmField val listener: a_2?) {
    /** Set when the player is released: the next teardown also quits its handler threads. */
    @JvmField var h = false
    @JvmField val n = PluginManager()
    @JvmField val decoder = HardDecoder(this)
    @Volatile var ended = true
    @Volatile var mediaSource: MediaSource? = null
    @Volatile var config: VideoInfo? = null
    var touchListenerSet: TouchListenerSet? = TouchListenerSet()

    /** Starts playing [file]; false while an earlier playback is not yet torn down. */
    @Synchronized
    fun startPlay(file: File): Boolean {
        if (!ended) return false
        ended = false
        config = null
        mediaSource = MediaSource(file)
        decoder.start(file)
        return true
    }

    fun stopPlay() = decoder.stop()

    /** Stops any playback and quits the threads once it is torn down. */
    fun release() {
        h = true
        if (ended) decoder.b.handler?.post(PlayerTask(decoder, 0)) else decoder.stop()
    }

    companion object {
        const val ERROR_FILE = 10001
        const val ERROR_CONFIG = 10002
        const val ERROR_DECODE = 10003
        const val ERROR_THREAD = 10004
    }
}
