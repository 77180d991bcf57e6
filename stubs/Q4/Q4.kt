// Stand-in for the data transport's uploader, its screen-flash wait and its transformer holder.
package Q4

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Waits for [signal] (kind 2: the screen flash UI applied), completing with null after [delayMs] at the latest. */
class h_2(
    private val signal: t1.l_2?,
    private val executor: ScheduledExecutorService,
    private val delayMs: Long,
    @JvmField val kind: Int,
) : t1.j_2 {
    override fun s(completer: t1.i_2<Any?>?): Any {
        if (signal == null) {
            completer?.b(null)
        } else {
            signal.a = completer
            executor.schedule({ completer?.b(null) }, delayMs, TimeUnit.MILLISECONDS)
        }
        return "OnScreenFlashUiApplied"
    }
}

/** The uploader: [c] is its event store, [i] its client health store. */
class i_2(@JvmField val c: Any?, @JvmField val i: Any?)

/** Holds what a transformer of [kind] works on. */
class j_2(@JvmField val b_2: Any?, @JvmField val kind: Int)
