// Stand-in for Firebase Messaging's intent service (obfuscated): keeps the intents it handles and the ones finished.
package com.google.firebase.messaging

import android.content.Intent

open class g_2 {
    @JvmField val handled = ArrayList<Intent>()
    @JvmField val finished = ArrayList<Intent?>()

    open fun handleIntent(intent: Intent) {
        handled.add(intent)
    }

    /** Marks the intent's work as finished. */
    fun a(intent: Intent?) {
        finished.add(intent)
    }
}
