package app.futures

import app.concurrent.Completer
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** Future helpers over Guava's Futures. */
object FutureUtils {
    @JvmStatic
    fun <V> addCallback(future: ListenableFuture<V>, callback: FutureCallback<in V>, executor: Executor) =
        Futures.addCallback(future, callback, executor)

    /** A view of [future] whose cancellation leaves [future] running. */
    @JvmStatic
    fun <V> nonCancellationPropagating(future: ListenableFuture<V>): ListenableFuture<V> = Futures.nonCancellationPropagating(future)

    /** [future]'s value, failure or cancellation completes [completer]; a null completer is skipped. */
    @JvmStatic
    fun propagate(future: ListenableFuture<*>, completer: Completer?) {
        completer?.setFuture(future)
    }
}
