package processing

import java.util.Queue

/** Moves the frames waiting in [frames] into [consumer] (kind 28). */
class FramePump(@JvmField val frames: Queue<Any>, private val consumer: (Any) -> Unit) {
    fun pump() {
        while (true) consumer(frames.poll() ?: return)
    }
}
