package preload

/**
 * A mutable holder: two slots set by its builder ([kind] says what they hold) and a [value].
 */
class ValueHolder(@JvmField var first: Any?, @JvmField var second: Any?, @JvmField val kind: Int) {
    @JvmField
    var value: Any? = null

    constructor(value: Any?) : this(null, null, 0) {
        this.value = value
    }
}
