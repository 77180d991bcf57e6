package app.recorder

import android.view.Surface

/** Told when the surface it listens to is replaced (null when it goes away). */
fun interface SurfaceUpdateListener {
    fun onSurfaceUpdate(surface: Surface?)
}
