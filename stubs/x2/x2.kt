// Stand-in for a library's sized buffer factory: d_2 makes an e_2 buffer with room for a count of entries.
package x2

interface e_2

interface d_2 {
    fun a(count: Int): e_2
}

/** A growable int buffer; [i] reserves room for at least that many values. */
class G_2 : e_2 {
    @JvmField var values = IntArray(0)

    fun i(capacity: Int) {
        if (capacity > values.size) values = values.copyOf(capacity)
    }
}
