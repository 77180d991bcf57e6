// Stand-in for Firebase Installations' component registrar: its factory `a` builds the installations service of the container's app context.
package com.google.firebase.installations

import android.content.Context
import app.components.ComponentContainer

class FirebaseInstallationsRegistrar {
    /** The installations service of one app context. */
    class Installations(@JvmField val context: Context)

    companion object {
        @JvmStatic
        fun a(container: ComponentContainer): Any = Installations(container.get(Context::class.java) as Context)
    }
}
