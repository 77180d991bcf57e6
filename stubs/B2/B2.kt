// Stand-in for the media library's source events and the game SDK's package task and zoom control.
package B2

import java.util.concurrent.Executor

/** Data of a media load event. */
class B_2

/** Dispatches media source events for window [a] and period [b]. */
class N_2(@JvmField val a: Int, @JvmField val b: Any?)

/** Told a media source's downstream format changes. */
interface O_2 {
    fun f(windowIndex: Int, mediaPeriodId: Any?, data: B_2?)
}

/** A package to fetch: [a] engine, [b] game id, [c] preload kind, [d] URL, [e] version, [f] MD5 hash. */
class g0_2 {
    @JvmField var a: Int = 0
    @JvmField var b: Long = 0
    @JvmField var c: Any? = null
    @JvmField var d: String? = null
    @JvmField var e: String? = null
    @JvmField var f: String? = null
}

/** Zoom control: works on executor [c]; [d] is the zoom state last set. */
class r_2(@JvmField val c: Executor) {
    @JvmField
    var d: Any? = null
}
