package images

import java.util.Queue

/** Hands the queued images to [analyzer] in order (kind 4). */
class ImageDispatcher(@JvmField val images: Queue<Any>, private val analyzer: (Any) -> Unit) {
    fun dispatch() {
        while (true) analyzer(images.poll() ?: return)
    }
}
