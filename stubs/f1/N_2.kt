// Stand-in for the camera library's stream update listener: completes its future with the first update.
package f1

import java.util.concurrent.atomic.AtomicBoolean

class N_2(private val closed: AtomicBoolean, private val completer: t1.i_2<Any?>?, private val options: P0.z0_2) {
    /** The first update completes the future and unregisters; none after a close. */
    fun a(update: Any?) {
        if (closed.compareAndSet(false, true)) {
            completer?.b(update)
            options.b_2.a(this)
        }
    }
}
