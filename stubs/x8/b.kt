// Stand-in for the byte-string library's range checks.
package x8

object b {
    /** Throws when [offset]..[offset]+[byteCount] does not lie inside an array of [size]. */
    @JvmStatic
    fun f(size: Int, offset: Int, byteCount: Int) {
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
