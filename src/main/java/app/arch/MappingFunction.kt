package app.arch

/** Maps one value to another. */
fun interface MappingFunction {
    fun apply(result: Any?): Any?
}
