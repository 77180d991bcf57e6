// Stand-in for androidx.lifecycle MutableLiveData: the LiveData stand-in (C_2) with its value settable by anyone.
package androidx.lifecycle

open class MutableLiveData<T> : C_2<T> {
    constructor() : super()
    constructor(initial: T) : super(initial)
}
