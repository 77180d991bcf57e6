// Stand-in for Sentry's persisted replay list: a linked list whose recordings are written to the replay cache.
package io.sentry.android.replay.util

import io.sentry.ReplayRecording
import io.sentry.android.replay.ReplayCache
import java.util.LinkedList

class PersistableLinkedList<T> : LinkedList<T>() {
    companion object {
        /** Persists [recording] to [cache]. */
        @JvmStatic
        fun b(list: PersistableLinkedList<*>?, recording: ReplayRecording?, cache: ReplayCache?) {
            synchronized(cache!!.recordings) { cache.recordings.add(recording) }
        }
    }
}
