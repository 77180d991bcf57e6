// Stand-in for the SDK's exception analyzer: keeps each throwable handed in for analysis.
package android.support.v4.media.session

object b {
    @JvmField
    val analyzed: MutableList<Throwable> = java.util.Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun t(e: Throwable?) {
        if (e != null) analyzed.add(e)
    }
}
