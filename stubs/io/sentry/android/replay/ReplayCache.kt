// Stand-in for Sentry's replay cache: keeps the recordings persisted to it.
package io.sentry.android.replay

import io.sentry.ReplayRecording

class ReplayCache {
    @JvmField
    val recordings = ArrayList<ReplayRecording?>()
}
