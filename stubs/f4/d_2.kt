// Stand-in for the camera library's precondition checks.
package f4

object d_2 {
    @JvmStatic
    fun o(message: String?, condition: Boolean) {
        check(condition) { message.toString() }
    }
}
