// Stand-in for the bundled library's task runnable: kind 24 tells an observer the value it was posted with.
package io.sentry.android.core.internal.util

import observer.StateObserver

class e_2(@JvmField val kind: Int, private val observer: StateObserver, private val value: Any?) : Runnable {
    override fun run() {
        observer.onNewData(value)
    }
}
