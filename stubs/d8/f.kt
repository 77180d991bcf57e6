// Stand-in for the media player's subtitle type: cue times by index and the cues at a time.
package d8

interface f {
    fun a(timeUs: Long): Int

    fun e(index: Int): Long

    fun k(timeUs: Long): List<*>

    fun n(): Int
}
