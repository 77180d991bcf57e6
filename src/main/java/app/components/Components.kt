package app.components

/** The components an app registers, by type; each factory builds its own from them. */
open class ComponentContainer(private val components: Map<Class<*>, Any?>) {
    open fun get(type: Class<*>): Any? = components[type]
}

/** Builds a component from the container's others. */
fun interface ComponentFactory {
    fun create(container: ComponentContainer): Any?
}
