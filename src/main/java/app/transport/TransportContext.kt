package app.transport

import app.priority.Priority

/** Where events go: a backend by name, with a priority and the backend's extras. */
data class TransportContext(val backendName: String, val priority: Priority, val extras: ByteArray?) {
    override fun equals(other: Any?) = other is TransportContext && backendName == other.backendName &&
        priority == other.priority && extras.contentEquals(other.extras)

    override fun hashCode() = (backendName.hashCode() * 31 + priority.hashCode()) * 31 + extras.contentHashCode()

    class Builder {
        private var backendName: String? = null
        @JvmField var priority: Priority = Priority.DEFAULT
        @JvmField var extras: ByteArray? = null

        fun setBackendName(name: String?): Builder = apply { backendName = name }

        /** A missing backend name is refused. */
        fun build() = TransportContext(requireNotNull(backendName) { "Missing required properties: backendName" }, priority, extras)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
