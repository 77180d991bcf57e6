package app.camera.base

import androidx.lifecycle.Observer

/** Observes a live camera state: told of each new value. */
fun interface StateObserver : Observer<Any?>
