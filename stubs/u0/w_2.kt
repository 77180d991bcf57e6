// Stand-in for the app-compat menu presenter callback: told when a menu closes or a sub-menu opens.
package u0

interface w_2 {
    fun b(source: l_2, flag: Boolean)
    fun e(source: l_2): Boolean
}
