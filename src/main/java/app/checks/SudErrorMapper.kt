package app.checks

/** Precondition checks: a false condition throws IllegalStateException with the message. */
object SudErrorMapper {
    @JvmStatic
    fun checkState(message: String?, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun check(message: String?, condition: Boolean) = checkState(message, condition)

    /** A false condition throws IllegalArgumentException with the message. */
    @JvmStatic
    fun checkArgument(condition: Boolean, message: String?) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
