// Stand-in for the data transport's critical section: work run under the store's guard.
package S4

interface b {
    fun c(): Any?
}
