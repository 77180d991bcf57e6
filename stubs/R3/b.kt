// Stand-in for the game SDK's package check listener.
package R3

interface b {
    fun b(url: String?, installed: Boolean, unusedFlag: Boolean)
}
