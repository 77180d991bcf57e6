package app.camera.base

/** A value source with its registered observers and the observers currently active. */
open class ObservableBase {
    @JvmField
    val observerRegistry = Registry()

    @JvmField
    val activeObservers: MutableSet<Any?> = LinkedHashSet()

    class Registry {
        @JvmField
        val observers = ArrayList<Any?>()
    }
}
