package adapters

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** Builds a future that a resolver completes through the completer it is handed. */
object FutureBridge {
    fun interface Resolver<T> {
        fun attach(completer: SettableFuture<T>): Any?
    }

    /** A resolver that throws fails the future with that error. */
    @JvmStatic
    fun <T> create(resolver: Resolver<T>): ListenableFuture<T> {
        val future = SettableFuture.create<T>()
        try {
            resolver.attach(future)
        } catch (e: Exception) {
            future.setException(e)
        }
        return future
    }
}
