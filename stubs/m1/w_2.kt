// Stand-in for the camera library's encoder error callback: keeps each error with its code.
package m1

class w_2 {
    @JvmField
    val errors = ArrayList<Triple<Int, String?, Throwable?>>()

    fun b(code: Int, message: String?, cause: Throwable?) {
        errors.add(Triple(code, message, cause))
    }
}
