// Stand-in for Remote Config's fetch: the fetched container, the handler keeping its fetch metadata in preferences, the dispatcher.
package g6

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date

/** Dispatches fetched containers; [c] is the last one. */
class c_2 {
    @JvmField
    var c: Task<Any?>? = null
}

/** Values fetched [a] at time [b]. */
class d_2(@JvmField val a: Map<String, String>, @JvmField val b: Date)

/** Fetches [remote] (the values the server would give) and keeps its fetch metadata [h]. */
class g_2(context: Context, private val remote: Map<String, String>) {
    /** The metadata's preferences [a] and the lock [b] to write them under. */
    class Metadata(@JvmField val a: SharedPreferences) {
        @JvmField val b = Any()
    }

    @JvmField
    val h = Metadata(context.getSharedPreferences("fetch_metadata", Context.MODE_PRIVATE))

    /** Headers sent with the last fetch. */
    @JvmField
    var headers: Map<String, String>? = null

    /** After [task] succeeds, fetches unless the last fetch is younger than [minIntervalSeconds] (then answers null). */
    fun b(task: Task<Any?>, minIntervalSeconds: Long, headers: Map<String, String>?): Task<Any?> {
        if (!task.isSuccessful) return Tasks.forException(task.exception ?: IllegalStateException("Task not successful"))
        val now = Date()
        val last = h.a.getLong("last_fetch_time_in_millis", -1L)
        if (last >= 0 && now.time - last < minIntervalSeconds * 1000) return Tasks.forResult(null)
        this.headers = headers
        return Tasks.forResult(d_2(HashMap(remote), now))
    }
}
