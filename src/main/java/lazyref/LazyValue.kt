package lazyref

/** A value made on the first get() and kept. */
class LazyValue(init: () -> Any?) {
    private val value by lazy(init)

    fun get(): Any? = value
}
