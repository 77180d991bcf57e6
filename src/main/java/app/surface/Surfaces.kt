package app.surface

/** A use case's place in the camera: attached to it, and active (streaming). */
class UseCaseState {
    @JvmField var attached = false
    @JvmField var active = false
}

/** A surface's state: whether it is ready to draw into, and its size. */
class SurfaceState(@JvmField val ready: Boolean, @JvmField val width: Int, @JvmField val height: Int)

/** Keeps the latest state of the surface it observes. */
class SurfaceObserver {
    @JvmField var state: SurfaceState? = null

    fun update(surfaceState: SurfaceState?) {
        state = surfaceState
    }
}

/** A source of updates; a removed observer gets none. */
open class ObservableSource {
    @JvmField val observers = LinkedHashSet<Any>()

    fun removeObserver(observer: Any) {
        observers.remove(observer)
    }
}
