// Stand-in for the Facebook SDK's detector (started application ids, started flag) and the camera library's logger.
package g4

class d_2 {
    @JvmField
    val started = ArrayList<String?>()

    companion object {
        @JvmField val a = d_2()

        @JvmField var h = false
    }
}

object i_2 {
    @JvmStatic
    fun p(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}
