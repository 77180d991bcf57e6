package token

/** A token response's access token. */
class ResponseHolder(@JvmField val kind: Int) {
    @JvmField
    var accessToken: String? = null
}
