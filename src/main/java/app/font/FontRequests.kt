package app.font

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest
import emoji.FontRequestWorker

/** Finds the system's emoji font provider and builds the worker that loads its font. */
object FontRequests {
    class Loader(@JvmField val worker: FontRequestWorker)

    /** Null when no system app provides the emoji font. */
    @JvmStatic
    fun create(context: Context): Loader? {
        val pm = context.packageManager
        val provider = pm.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 } ?: return null
        @Suppress("DEPRECATION")
        val signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty()
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures.map { it.toByteArray() }))
        return Loader(FontRequestWorker(context, request))
    }
}
