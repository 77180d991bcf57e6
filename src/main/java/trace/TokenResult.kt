package trace

/** One token or config request: its id, and on failure the response, code and message. */
class TokenResult(@JvmField val requestId: String) {
    @JvmField
    var response = ""
    @JvmField
    var code = 0
    @JvmField
    var message: String? = null
}

/** The latest token and config requests, newest last, for diagnostics. */
object TokenStore {
    private const val LIMIT = 20
    @JvmField
    val records = ArrayDeque<TokenResult>()

    @JvmStatic
    fun record(result: TokenResult) = synchronized(records) {
        records.addLast(result)
        if (records.size > LIMIT) records.removeFirst()
    }
}
