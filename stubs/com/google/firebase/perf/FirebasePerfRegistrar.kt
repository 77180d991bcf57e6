// Stand-in for Firebase Performance's component registrar: its factory `a` builds the performance service over the container's installations service.
package com.google.firebase.perf

import app.components.ComponentContainer
import com.google.firebase.installations.FirebaseInstallationsRegistrar.Installations

class FirebasePerfRegistrar {
    /** The performance service, tied to the app's installations service. */
    class Performance(@JvmField val installations: Installations)

    companion object {
        @JvmStatic
        fun a(container: ComponentContainer): Any = Performance(container.get(Installations::class.java) as Installations)
    }
}
