// Stand-in for the Sud game SDK's settings: m turns on the full log output.
package t

object d_2 {
    @JvmField
    var m = false
}
