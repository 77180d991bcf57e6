// Stand-in for the media library's track group: its formats and their count.
package e2

class Q_2(@JvmField val d: Array<Format>) {
    @JvmField
    val a = d.size

    /** A format's width [u] and height [v], -1 when unknown. */
    class Format(@JvmField val u: Int, @JvmField val v: Int)
}
