package app.task

import listener.SendCallback

/** Hands a send result to its callback; a null callback drops it. */
class ResultTask(private val code: Int, private val callback: SendCallback?, private val message: String?) : Runnable {
    override fun run() {
        callback?.onResult(code, message)
    }
}
