package app.task2

import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

/** Fetches OpenID public keys by key id from the JSON at [keyUrl] (TaskDispatcher kind 0). */
class OpenIdKeyFetcher(private val keyUrl: URL, private val timeoutMs: Long = 10_000) {
    /** Answers the key, "" when the JSON has no entry for [kid], or null when the fetch failed. */
    fun fetchKey(kid: String): String? {
        val lock = ReentrantLock()
        val done = lock.newCondition()
        val result = Ref.ObjectRef<String?>()
        // The lock is held until await releases it, so the fetch can't signal before the wait.
        lock.withLock {
            Thread(TaskDispatcher(keyUrl, result, kid, lock, done, 0)).start()
            done.await(timeoutMs, TimeUnit.MILLISECONDS)
        }
        return result.element
    }
}
