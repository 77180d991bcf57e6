// Stand-in for the menu builder's callback: told of menu mode changes and item picks.
package u0

import android.view.MenuItem

interface j_2 {
    fun i(menu: l_2?)

    fun m(menu: l_2?, item: MenuItem?): Boolean
}
