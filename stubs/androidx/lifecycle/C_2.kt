// Stand-in for androidx.lifecycle LiveData (C_2) and MutableLiveData (E_2): a value kept and handed to observers registered forever, on the main looper.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

fun interface Observer<T> {
    fun onChanged(value: T)
}

open class C_2<T>() {
    private val observers = LinkedHashSet<Observer<in T>>()
    private var set = false
    private var data: T? = null
    private val lock = Any()
    private var pending: Any? = NONE

    constructor(initial: T) : this() {
        set = true
        data = initial
    }

    /** Read anywhere; written on the main thread, which hands the value to every observer. */
    var value: T?
        get() = data
        set(v) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Cannot invoke setValue on a background thread" }
            set = true
            data = v
            for (o in observers.toList()) dispatch(o)
        }

    /** Only the latest value posted before the main looper runs is delivered. */
    open fun postValue(v: T) {
        val post: Boolean
        synchronized(lock) {
            post = pending === NONE
            pending = v
        }
        if (!post) return
        Handler(Looper.getMainLooper()).post {
            val next: Any?
            synchronized(lock) {
                next = pending
                pending = NONE
            }
            @Suppress("UNCHECKED_CAST")
            value = next as T
        }
    }

    fun observeForever(observer: Observer<in T>) {
        if (observers.add(observer) && set) dispatch(observer)
    }

    fun removeObserver(observer: Observer<in T>) {
        observers.remove(observer)
    }

    fun hasObservers(): Boolean = observers.isNotEmpty()

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(o: Observer<in T>) = o.onChanged(data as T)

    private companion object {
        val NONE = Any()
    }
}

open class E_2<T> : C_2<T> {
    constructor() : super()
    constructor(initial: T) : super(initial)
}
