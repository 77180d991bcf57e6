// Stand-in for the data store's corruption handler: produces fresh data after a corruption.
package N1

fun interface c_2<T> {
    fun h(exception: b?): T
}
