package lists

object ListHelper {
    /** The element n places from the end: fromEnd(1, list) is the last one. */
    @JvmStatic
    fun <T> fromEnd(n: Int, list: List<T>): T = list[list.size - n]
}
