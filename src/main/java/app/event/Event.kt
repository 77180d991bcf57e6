package app.event

/** A named event with its payload. */
class Event(@JvmField val name: String, @JvmField val payload: Any?)
