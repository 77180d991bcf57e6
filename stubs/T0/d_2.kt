// Stand-in for the future chain adapter: holds the completer handed to it once.
package T0

class d_2 {
    @JvmField
    var b: t1.i_2<Any?>? = null
}
