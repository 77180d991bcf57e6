package sdk

/**
 * SDK-wide settings read by the crash handling: whether events and crash reports are logged.
 */
object SdkSettings {
    @Volatile
    @JvmField
    var loggingEnabled = false

    @JvmStatic
    fun isLoggingEnabled(): Boolean = loggingEnabled
}
