package clocks

import android.os.SystemClock

/** Wall-clock time in milliseconds. */
class WallClock(val kind: Int) {
    fun time(): Long = System.currentTimeMillis()
}

/** Time since boot in milliseconds, counting deep sleep. */
class UptimeClock(val kind: Int) {
    fun time(): Long = SystemClock.elapsedRealtime()
}
