package app.task

/** Follows one capture request until it is done. */
class RequestListener(@JvmField val requestId: Int) {
    override fun toString() = "RequestListener#$requestId"
}
