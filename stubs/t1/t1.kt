// Stand-in for the futures library's callback-to-future adapter: the completer, the resolver and a pending signal.
package t1

import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Executor

/** Completes the one future it was made for; later sets are ignored. */
class i_2<T> {
    @JvmField
    val future: SettableFuture<T> = SettableFuture.create()

    /** What the resolver named the operation. */
    @JvmField
    var tag: Any? = null

    fun b(value: T): Boolean = future.set(value)

    fun c(t: Throwable): Boolean = future.setException(t)

    /** Runs [r] on [executor] once the future is cancelled. */
    fun a(r: Runnable, executor: Executor) = future.addListener({ if (future.isCancelled) r.run() }, executor)
}

/** Hands the completer to its work and answers a tag naming the operation. */
interface j_2 {
    fun s(completer: i_2<Any?>?): Any
}

/** A signal a waiter is completed by: it holds the waiting future's completer until [b] is called. */
class l_2 {
    @JvmField
    var a: i_2<Any?>? = null

    fun b() {
        a?.b(null)
    }
}
