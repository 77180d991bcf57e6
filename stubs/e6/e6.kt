// Stand-in for Firebase's library version component: a name and version, and the version read from a context.
package e6

import android.content.Context

class a_2(@JvmField val a: String?, @JvmField val b: String)

/** Reads a version from the context: the app's target SDK. */
class d_2 {
    fun a(context: Context): String = context.applicationInfo.targetSdkVersion.toString()
}
