package observer

/** Told of an observable value, on the executor it was registered with. */
fun interface StateObserver {
    fun onNewData(value: Any?)
}
