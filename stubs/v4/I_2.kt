// Stand-in for the Facebook SDK's utility: the data-processing restriction and the cached "me" lookup.
package v4

import org.json.JSONObject

object I_2 {
    /** Told the user's profile, or why it could not be had. */
    interface a {
        fun a(user: JSONObject)
        fun b(error: Exception)
    }

    /** Data processing options the app set (for example "LDU"). */
    @JvmField
    val dataProcessingOptions: MutableSet<String> = HashSet()

    /** Profiles already fetched, by access token. */
    @JvmField
    val profileCache = HashMap<String, JSONObject>()

    /** Whether Limited Data Use is on, which stops reports from leaving the device. */
    @JvmStatic
    fun y(): Boolean = dataProcessingOptions.any { it.equals("LDU", ignoreCase = true) }

    /** Answers the profile for [accessToken] from the cache; the Graph API is not reachable here. */
    @JvmStatic
    fun p(accessToken: String, callback: a) {
        val user = profileCache[accessToken]
        if (user != null) callback.a(user) else callback.b(IllegalStateException("No profile for this access token"))
    }
}
