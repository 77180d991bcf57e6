package futures

import com.google.common.util.concurrent.AbstractFuture

/** A pending result that a later run may cancel (kind 18). */
class CancellableFuture : AbstractFuture<Any?>()
