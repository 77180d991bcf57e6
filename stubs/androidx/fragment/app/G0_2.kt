// Stand-in for androidx.fragment (obfuscated): a fragment state holder, with the fragment in c.
package androidx.fragment.app

class G0_2(@JvmField val c: Fragment)
