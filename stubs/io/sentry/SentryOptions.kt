// Stand-in for Sentry's options: the executor its background tasks run on and the errors it logged.
package io.sentry

import java.util.concurrent.Executor

class SentryOptions {
    /** Runs tasks on the caller's thread unless another executor is set. */
    @JvmField
    var executor: Executor = Executor { it.run() }

    @JvmField
    val errors = ArrayList<String>()
}
