// Stand-in for the app-compat menu builder: the menu that menu callbacks are handed.
package u0

open class l_2
