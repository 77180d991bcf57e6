// Stand-in for the camera library's future helpers: an async function type, done and failed futures.
package T0

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** Turns a value into a future. */
interface a_2 {
    fun apply(o: Any?): ListenableFuture<*>
}

object j_2 {
    @JvmStatic
    fun e(value: Any?): ListenableFuture<Any?> = Futures.immediateFuture(value)

    /** The same result, but cancelling it leaves [future] running. */
    @JvmStatic
    fun <V> f(future: ListenableFuture<V>): ListenableFuture<V> = Futures.nonCancellationPropagating(future)
}

/** A future failed with [t]. */
class l_2(t: Throwable, @JvmField val kind: Int) : ListenableFuture<Any?> by Futures.immediateFailedFuture<Any?>(t)
