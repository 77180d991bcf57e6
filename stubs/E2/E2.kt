// Stand-in for the media library's track selector: its viewport parameters and the track infos it ranks.
package E2

import com.google.common.collect.ImmutableList

/** Track selection parameters: viewport width [e] and height [f], and whether its orientation may change [g]. */
class j_2(@JvmField val e: Int, @JvmField val f: Int, @JvmField val g: Boolean)

/** A track that is not ranked: group index, group, track index, parameters, support flags and language. */
class n_2(
    @JvmField val a: Int, @JvmField val b: e2.Q_2, @JvmField val c: Int,
    @JvmField val d: j_2, @JvmField val e: Int, @JvmField val f: String?,
)

/** Makes the track infos of one track group. */
interface o_2 {
    fun e(groupIndex: Int, group: e2.Q_2, allowedResolutionPlans: IntArray): ImmutableList<Any>
}

/** A video track: as [n_2], with the required adaptive support [f] and whether it fits the viewport [g]. */
class q_2(
    @JvmField val a: Int, @JvmField val b: e2.Q_2, @JvmField val c: Int,
    @JvmField val d: j_2, @JvmField val e: Int, @JvmField val f: Int, @JvmField val g: Boolean,
)
