// Stand-in for the Facebook SDK's user settings and its executor.
package c4

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object J_2 {
    /** A boolean setting; [a] reads it. */
    class Setting(@JvmField var b: Boolean) {
        fun a() = b
    }

    /** Loads the settings once; [e] makes sure they are loaded. */
    class Loader {
        @JvmField var loaded = false

        fun e() {
            loaded = true
        }
    }

    @JvmField val a = Loader()

    /** Advertiser tracking. */
    @JvmField val g = Setting(false)

    /** Automatic event logging. */
    @JvmField val autoLog = Setting(true)

    @JvmStatic
    fun c(): Boolean {
        a.e()
        return autoLog.a()
    }
}

object u_2 {
    private val executor: Executor by lazy { Executors.newSingleThreadExecutor() }

    @JvmStatic
    fun c(): Executor = executor
}
