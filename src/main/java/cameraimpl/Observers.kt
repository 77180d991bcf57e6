package cameraimpl

import androidx.lifecycle.C_2
import app.multi.wrapper.TaggedHolder
import executors.WrappedExecutor
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Told of each new value of an observable source. */
fun interface StateObserver<T> {
    fun onNewData(value: T?)
}

/** A source of values that observers are added to, each with the executor it is told on. */
interface ObservableSource<T> {
    fun addListener(executor: Executor, listener: StateObserver<in T>)

    fun removeListener(listener: StateObserver<in T>)
}

/** Registered with the live data for one observer; hands it each value on its executor while active. */
class ObserverEntry(private val executor: WrappedExecutor, private val listener: StateObserver<in Any?>) : app.camera.base.StateObserver {
    @JvmField val active = AtomicBoolean(true)

    override fun onChanged(value: Any?) {
        if (!active.get()) return
        executor.execute { if (active.get()) listener.onNewData(value) }
    }
}

/** Unregisters a removed observer's entry from the holder's live data (secondary). */
class ObserverRemoval(private val kind: Int, private val holder: TaggedHolder, private val entry: ObserverEntry) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() = (holder.secondary as C_2<Any?>).removeObserver(entry)
}
