package app.async

import adapters.FutureBridge
import app.concurrent.Completer
import com.google.common.util.concurrent.ListenableFuture

/**
 * The app's callback for an asynchronous load (onLoaded / onFailure). getFuture builds a future
 * that a resolver completes through the Completer it is handed (FutureBridge underneath).
 */
abstract class FutureAdapter {
    abstract fun onLoaded(result: Any?)

    abstract fun onFailure(error: Throwable)

    fun interface Resolver {
        fun attachCompleter(completer: Completer): Any?
    }

    companion object {
        @JvmStatic
        fun getFuture(resolver: Resolver): ListenableFuture<Any?> =
            FutureBridge.create<Any?> { future -> resolver.attachCompleter(Completer(future)) }
    }
}
