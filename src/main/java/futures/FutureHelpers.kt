package futures

import app.futures.FutureUtils
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** The names TaggedHolder calls for the future helpers in [FutureUtils]. */
object FutureHelpers {
    @JvmStatic
    fun <V> addCallback(future: ListenableFuture<V>, callback: FutureCallback<in V>, executor: Executor) =
        FutureUtils.addCallback(future, callback, executor)

    /** A view of the future whose cancellation does not cancel the future itself. */
    @JvmStatic
    fun <V> nonCancelling(future: ListenableFuture<V>): ListenableFuture<V> = FutureUtils.nonCancellationPropagating(future)
}
