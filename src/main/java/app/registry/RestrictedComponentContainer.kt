package app.registry

import app.components.ComponentContainer

/** A container that gives a factory only the dependencies it declared; any other is refused. */
class RestrictedComponentContainer(private val allowed: Set<Class<*>>, components: Map<Class<*>, Any?>) : ComponentContainer(components) {
    override fun get(type: Class<*>): Any? {
        require(type in allowed) { "Attempting to request an undeclared dependency $type." }
        return super.get(type)
    }
}
