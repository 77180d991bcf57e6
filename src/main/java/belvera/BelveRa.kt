/*
 * Keeps a weakly held set of objects whose crashes were reported while enabled, so callers can
 * test isIgnored and skip them. reportCrash adds the object only when enabled, and logs and saves
 * a crash report only when SDK logging is also on.
 */
package belvera

import android.support.v4.media.session.b
import crashreport.CrashReport
import reporttype.ReportType
import sdk.SdkSettings
import java.util.Collections
import java.util.WeakHashMap

object BelveRa {

    /**
     * The set is backed by WeakHashMap keys, so an entry can vanish once its object is otherwise
     * unreachable.
     */
    @JvmField
    val ignoredObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmField
    var enabled = false

    @JvmStatic
    fun reportCrash(e: Throwable?, obj: Any) {
        if (enabled) {
            ignoredObjects.add(obj)
            if (SdkSettings.isLoggingEnabled()) {
                b.t(e)
                CrashReport.create(e, ReportType.CrashShield).save()
            }
        }
    }

    @JvmStatic
    fun isIgnored(obj: Any): Boolean {
        return ignoredObjects.contains(obj)
    }
}
