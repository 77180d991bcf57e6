package app.concurrent

import com.google.common.util.concurrent.ListenableFuture

/** The future side of a Completer. */
typealias CompleterFuture = ListenableFuture<*>
