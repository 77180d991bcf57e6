package encoder

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import observer.StateObserver

/** A value whose observers are each told of it on their own executor. */
class ObservableValue(@Volatile @JvmField var value: Any?) {
    @JvmField
    val observers: MutableMap<StateObserver, Executor> = ConcurrentHashMap()
}
