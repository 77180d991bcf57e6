package state

/** Values by key. */
class StateStore {
    @JvmField val values = HashMap<String, Any?>()
}

/** A read-only view of a store. */
class StateView(@JvmField val store: StateStore)
