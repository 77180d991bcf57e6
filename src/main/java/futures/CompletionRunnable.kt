package futures

import app.multi.wrapper.TaggedHolder
import downloads.DownloadProcessor

/** Hands a finished result on; kind 3 is a download: the processor in the holder's primary. */
class CompletionRunnable(private val target: TaggedHolder, private val kind: Int, private val result: Any?, private val flag: Boolean) : Runnable {
    override fun run() = (target.primary as DownloadProcessor).onCompleted(result)
}
