// Stand-in for the Facebook SDK's detection start: kind 1 starts detection for the application id.
package d4

class w_2(private val applicationId: String?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val detector = g4.d_2.a
        synchronized(detector.started) { detector.started.add(applicationId) }
    }
}
