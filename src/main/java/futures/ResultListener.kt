package futures

import com.google.common.util.concurrent.FutureCallback

/** A future's completion callback (onSuccess / onFailure): Guava's FutureCallback. */
typealias ResultListener<V> = FutureCallback<V>
