// Stand-in for Sentry's persisting scope observer: keeps the scope values it would write to disk, by name.
package io.sentry.cache

import io.sentry.IScope
import io.sentry.SpanContext

class PersistingScopeObserver {
    @JvmField
    val store = LinkedHashMap<String, Any?>()

    companion object {
        /** Stores the trace: [spanContext], or the scope's own when it is null. */
        @JvmStatic
        fun b(observer: PersistingScopeObserver?, spanContext: SpanContext?, scope: IScope?) {
            val trace = spanContext ?: scope?.spanContext
            synchronized(observer!!.store) { observer.store["trace"] = trace }
        }
    }
}
