package app.eventstore

/** A step run against the event store's database, giving its result. */
fun interface StoreFunction {
    fun apply(result: Any?): Any?
}
