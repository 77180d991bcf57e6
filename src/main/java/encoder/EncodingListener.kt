package encoder

/** Told of an encoder's errors and when its input is ready to take data. */
interface EncodingListener {
    fun onError(error: EncodingError)

    fun onInputReady()
}

/** An encoder failure with its message and cause. */
class EncodingError(message: String?, cause: Throwable?) : Exception(message, cause)

/** Tells a listener, on the executor it was posted to; kind 1 is the input-ready notice. */
class ListenerTask(private val listener: EncodingListener, @JvmField val kind: Int) : Runnable {
    override fun run() {
        listener.onInputReady()
    }
}
