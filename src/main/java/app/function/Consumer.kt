package app.function

/** Takes one value. */
fun interface Consumer {
    fun accept(message: Any?)
}
