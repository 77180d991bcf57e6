// Stand-in for Sentry's safe task submit: runs a task on the options' executor and logs what it throws.
package io.sentry.android.replay.util

import io.sentry.SentryOptions

fun a(task: Runnable?, options: SentryOptions?, taskName: String?) {
    val opts = options!!
    opts.executor.execute {
        try {
            task!!.run()
        } catch (e: Throwable) {
            synchronized(opts.errors) { opts.errors.add("Failed to execute task $taskName: $e") }
        }
    }
}
