// Stand-in for the dependency injector's lazy provider: creates its value on the first get.
package I5

class a_2<T>(create: () -> T) {
    private val value by lazy(create)

    fun get(): T = value
}
