package callback

/** A step's outcome: a message on success, a code and message on failure. */
interface ResultCallback {
    fun onSuccess(msg: String?)

    fun onFailure(code: Int, msg: String?)
}
