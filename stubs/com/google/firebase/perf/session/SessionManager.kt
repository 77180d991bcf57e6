// Stand-in for Firebase Performance's SessionManager: keeps the app context and the sessions whose gauges are collected.
package com.google.firebase.perf.session

import android.content.Context
import app.perf.PerfSession

class SessionManager {
    @JvmField var appContext: Context? = null
    @JvmField var perfSession: PerfSession? = null
    @JvmField val gaugeSessions = ArrayList<String>()

    companion object {
        /** Takes the context for gauge collection; a verbose session starts its gauges. */
        @JvmStatic
        fun b(manager: SessionManager, context: Context, session: PerfSession) {
            manager.appContext = context.applicationContext ?: context
            manager.perfSession = session
            if (session.isVerbose) manager.gaugeSessions.add(session.sessionId)
        }
    }
}
