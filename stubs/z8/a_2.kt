// Stand-in for the futures library's future factory: a future completed by the resolver it is given.
package z8

import com.google.common.util.concurrent.ListenableFuture

object a_2 {
    /** A future whose completer goes to [resolver]; a resolver that throws fails the future. */
    @JvmStatic
    fun l(resolver: t1.j_2): ListenableFuture<Any?> {
        val completer = t1.i_2<Any?>()
        try {
            completer.tag = resolver.s(completer)
        } catch (e: Exception) {
            completer.c(e)
        }
        return completer.future
    }
}
