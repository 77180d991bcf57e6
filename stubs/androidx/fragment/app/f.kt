// Stand-in for androidx.fragment (obfuscated): the animation info of a special effect, whose operation's controller completes it.
package androidx.fragment.app

class f(@JvmField val c: Operation) {
    class Operation(@JvmField val a: Controller)

    /** Completes the special effects handed to it, in order. */
    class Controller {
        @JvmField
        val completed = ArrayList<f>()

        fun c(info: f) {
            completed.add(info)
        }
    }
}
