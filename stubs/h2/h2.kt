// Stand-in for the media library's consumer type and integer helpers.
package h2

interface c_2 {
    fun accept(o: Any?)
}

object v_2 {
    /** [a] divided by [b], rounded up. */
    @JvmStatic
    fun f(a: Int, b: Int): Int = (a + b - 1) / b
}
