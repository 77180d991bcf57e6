// Stand-in for the Facebook SDK's crash shield: an object whose code threw is marked and skipped after.
package A4

object a_2 {
    private val crashing = HashSet<Any>()

    @JvmStatic
    fun b(o: Any?): Boolean = synchronized(crashing) { o != null && o in crashing }

    @JvmStatic
    fun a(e: Throwable, o: Any?) {
        android.util.Log.w("CrashShield", e)
        if (o != null) synchronized(crashing) { crashing.add(o) }
    }
}
