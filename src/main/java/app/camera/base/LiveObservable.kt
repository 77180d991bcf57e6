package app.camera.base

/** An observable that pushes surface updates to its listeners. */
class LiveObservable : ObservableBase()
