package app.task

import maps.EntryMap

/** Runs a session step and tells [listener] when it is complete (kind 3). */
class SessionRunner(@JvmField val listener: Listener) {
    fun interface Listener {
        fun onComplete()
    }
}

/** Callbacks collected under [lock] and handed to [sink] together (kind 5). */
class CallbackGroup(private val sink: (List<Any?>) -> Unit) {
    @JvmField
    val lock = Any()
    @JvmField
    val pending = ArrayList<Any?>()

    /** The sink gets its own copy, since [pending] is cleared right after. */
    fun deliver(items: List<Any?>) = sink(ArrayList(items))
}

/** An observer told that the state it watches has changed (kind 6). */
fun interface StateObserver {
    fun notifyChanged(source: StateObserver)
}

/** Holds the render entries to release when the registry is torn down (the default kind). */
class EntryRegistry(@JvmField var entryMap: EntryMap?)
