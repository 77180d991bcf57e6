package downloads

/** Processes one downloaded entry and hands the result to its listener when done. */
class DownloadProcessor(@JvmField val entry: Any, private val onDone: (Any?) -> Unit) {
    fun onCompleted(result: Any?) = onDone(result)
}
