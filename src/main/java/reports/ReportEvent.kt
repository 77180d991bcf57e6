package reports

/** A named report with its extras, for one game. */
class ReportEvent(@JvmField val name: String) {
    @JvmField val extras = LinkedHashMap<String, Any?>()
    @JvmField var gameId: String? = null
}
