package app.multi.wrapper

/** Wraps a set of inputClass primitives into one primitiveClass. */
data class WrapperEntry(private val primitive: Class<*>, val inputClass: Class<*>) {
    fun primitiveClass(): Class<*> = primitive
}
