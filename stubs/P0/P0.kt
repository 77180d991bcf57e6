// Stand-in for the camera library's capture configs, surfaces, observers and stream outputs.
package P0

import java.util.concurrent.CopyOnWriteArrayList

/** A capture config with its options [b]. */
class N_2(@JvmField val b: Options) {
    /** Option values by key; reading one that is not set throws IllegalArgumentException. */
    class Options(private val values: Map<String, Any?>) {
        fun g(key: String): Any? =
            if (values.containsKey(key)) values[key] else throw IllegalArgumentException("Option does not exist: $key")
    }

    companion object {
        @JvmField val j = "camerax.core.captureConfig.jpegQuality"
        @JvmField val i = "camerax.core.captureConfig.rotation"
    }
}

/** A surface was closed; [a] is the surface. */
class V_2(message: String, @JvmField val a: W_2?) : Exception(message)

/** A surface that can be closed. */
class W_2

/** A capture node; [d] holds its pipeline owner. */
class a_2(@JvmField val d: Any?)

/** Told of an observable. */
interface f0_2 {
    fun f(observable: g0_2)
}

/** Something observers watch. */
interface g0_2

/** Tags attached to a stream. */
class n0_2 {
    @JvmField
    val a = HashMap<String, Any?>()
}

/** Output options; [b_2] is the stream whose updates listeners get. */
class z0_2(@JvmField val b_2: Stream) {
    class Stream {
        @JvmField val g = n0_2()
        @JvmField val listeners = CopyOnWriteArrayList<f1.N_2>()

        fun b(listener: f1.N_2) {
            listeners.add(listener)
        }

        fun a(listener: f1.N_2) {
            listeners.remove(listener)
        }

        /** Sends an update to every listener. */
        fun c(update: Any?) {
            for (listener in listeners) listener.a(update)
        }
    }
}
