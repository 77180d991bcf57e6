// Stand-in for the music fade session store: keeps the ids of the sessions it was told to finish.
package C0

class L0_2 {
    @JvmField
    val finished = LinkedHashSet<Int>()

    fun a(sessionId: Int) {
        finished.add(sessionId)
    }
}
