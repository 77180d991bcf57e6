// Stand-in for Sentry's ILogger: where the SDK reports its own failures.
package io.sentry

interface ILogger {
    fun log(message: String, throwable: Throwable?)
}
