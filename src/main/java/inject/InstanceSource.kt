package inject

/** A source of instances for injection: each get() yields the instance built from its inputs. */
interface InstanceSource<T> {
    fun get(): T
}
