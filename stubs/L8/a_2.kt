// Stand-in for the game SDK's report event: its name, extras [j] and game id [g].
package L8

class a_2(@JvmField val name: String) {
    @JvmField val j = HashMap<String, Any?>()
    @JvmField var g: String? = null
}
