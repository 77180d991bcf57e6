// Stand-in for the byte-string library's immutable ByteString: the bytes, and their text once known.
package x8

class ByteString(@JvmField val data: ByteArray) {
    /** The UTF-8 text these bytes came from, when the maker knew it. */
    @JvmField var utf8: String? = null
}
