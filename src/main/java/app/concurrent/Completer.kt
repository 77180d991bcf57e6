package app.concurrent

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** The settable side of [future]: the first value, failure or result taken over completes it. */
class Completer(@JvmField val future: SettableFuture<Any?> = SettableFuture.create()) {
    fun set(value: Any?): Boolean = future.set(value)

    fun setException(error: Throwable): Boolean = future.setException(error)

    /** [source]'s outcome completes [future] when it comes. */
    fun setFuture(source: ListenableFuture<*>): Boolean = future.setFuture(source)
}
