package app.futures

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** A future that has already failed with cause. */
class FailedFuture(cause: Throwable, @JvmField val kind: Int) :
    ListenableFuture<Any?> by Futures.immediateFailedFuture<Any?>(cause)
