// Stand-in for androidx.fragment (obfuscated): holds the platform transition implementation in a.
package androidx.fragment.app

object u0_2 {
    @JvmField
    val a: B0_2 = B0_2()
}
