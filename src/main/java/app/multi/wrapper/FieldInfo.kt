package app.multi.wrapper

/** A field's name and its annotations by annotation type. */
data class FieldInfo(val name: String, val properties: Map<Any?, Any?>)
