package result

/** A step's outcome: code 0 for success, else an error code with its message. */
class ResultHolder(@JvmField val kind: Int = 0) {
    @JvmField
    var code = 0
    @JvmField
    var message: String? = null
}
