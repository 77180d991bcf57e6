// Stand-in for the camera library's video recorder: the in-progress recording, its pending error and the finalize call.
package f1

class H {
    /** The in-progress recording, or null. */
    @JvmField
    var r: Any? = null

    /** The recording's source error, or null. */
    @JvmField
    var D: Throwable? = null

    /** The error code to finalize with when encodings end normally. */
    @JvmField
    var U: Int = 0

    /** The codes the recording was finalized with. */
    @JvmField
    val finalized = ArrayList<Int>()

    fun i(error: Int) {
        finalized.add(error)
        r = null
    }
}
