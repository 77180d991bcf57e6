// Stand-in for the Facebook SDK's error classification: error codes (with optional subcodes) per category.
package v4

class FacebookRequestErrorClassification(
    @JvmField val otherErrors: Map<Int, Set<Int>?>?,
    @JvmField val transientErrors: Map<Int, Set<Int>?>?,
    @JvmField val loginRecoverableErrors: Map<Int, Set<Int>?>?,
    @JvmField val otherRecoveryMessage: String?,
    @JvmField val transientRecoveryMessage: String?,
    @JvmField val loginRecoverableRecoveryMessage: String?,
) {
    companion object {
        /** The shared default classification, built once by its first caller. */
        @JvmField
        var e: FacebookRequestErrorClassification? = null
    }
}
