package tasks

/** Task completion sources still pending, guarded by lock. */
class TaskTracker {
    @JvmField val lock = Any()
    @JvmField val pending: MutableSet<Any?> = LinkedHashSet()
}
