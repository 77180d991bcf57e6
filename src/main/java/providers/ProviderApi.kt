package providers

/** Provides an instance on each get(). */
fun interface ProviderApi<T> {
    fun get(): T
}
