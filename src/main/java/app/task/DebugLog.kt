package app.task

import android.util.Log

/** Small logging and state helpers shared by the mixer and the camera tasks. */
object DebugLog {
    /** Logs [prefix] followed by [value] under [tag] at debug level. */
    fun logValue(value: Int, prefix: String, tag: String) {
        Log.d(tag, prefix + value)
    }

    /**
     * The position of a state in its declaration order. An Int state counts from 1, as the task
     * states do (a fresh encoder session is 1, ordinal 0).
     */
    fun ordinalOf(state: Any?): Int = when (state) {
        is Enum<*> -> state.ordinal
        is Int -> state - 1
        else -> throw IllegalArgumentException("Not a state: $state")
    }
}
