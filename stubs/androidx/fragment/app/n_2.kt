// Stand-in for androidx.fragment (obfuscated): transition info, with the pop flag in o and the shared element views by name in n.
package androidx.fragment.app

class n_2(@JvmField val o: Boolean, @JvmField val n: Map<String, android.view.View> = emptyMap())
