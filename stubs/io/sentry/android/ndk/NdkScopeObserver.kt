// Stand-in for Sentry's NDK scope observer: keeps the scope values handed to the native layer, by key.
package io.sentry.android.ndk

class NdkScopeObserver {
    @JvmField
    val values = LinkedHashMap<String?, ByteArray?>()

    companion object {
        @JvmStatic
        fun h(observer: NdkScopeObserver?, value: ByteArray?, key: String?) {
            synchronized(observer!!.values) { observer.values[key] = value }
        }
    }
}
