// Stand-in for the media library's argument checks.
package h2

object k_2 {
    @JvmStatic
    fun c(condition: Boolean) {
        require(condition)
    }
}
