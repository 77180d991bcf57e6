package tracing

/** Trace section names, cut to the 127 characters a trace section may have. */
object TraceNames {
    private const val MAX_LENGTH = 127

    @JvmStatic
    fun sectionName(name: String): String = if (name.length <= MAX_LENGTH) name else name.substring(0, MAX_LENGTH)
}
