package app.priority

/** An event's delivery priority, stored as its ordinal. */
enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

object PriorityMapping {
    /** The stored number back to its priority; an unknown number is refused. */
    @JvmStatic
    fun fromValue(value: Int): Priority = Priority.entries.getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
}
