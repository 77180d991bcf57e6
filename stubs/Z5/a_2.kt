// Stand-in for Firebase Performance's session: an id and whether it gathers verbose data.
package Z5

class a_2(@JvmField val id: String, @JvmField val verbose: Boolean) {
    companion object {
        /** The session ids, a verbose session first; null for no sessions. */
        @JvmStatic
        fun b(sessions: List<a_2>): Array<String>? {
            if (sessions.isEmpty()) return null
            val first = sessions.indexOfFirst { it.verbose }.coerceAtLeast(0)
            return (listOf(sessions[first]) + sessions.filterIndexed { index, _ -> index != first }).map { it.id }.toTypedArray()
        }
    }
}
