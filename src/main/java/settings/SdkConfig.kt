package settings

import android.content.Context

/** Settings shared by the SDK's parts, taken from the app's context at init. */
class SdkConfig {
    @Volatile
    @JvmField
    var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    companion object {
        @JvmField
        val shared = SdkConfig()
    }
}
