/*
 * Static pass-through wrappers over android.os.Trace for async sections and counters.
 */
package app.trace;

import android.os.Trace;

public abstract class TraceHelper {
    public static void beginAsyncTrace(String tag, int id) {
        Trace.beginAsyncSection(tag, id);
    }

    public static void endAsyncTrace(String tag, int id) {
        Trace.endAsyncSection(tag, id);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

    /**
     * Takes the count first, but Trace.setCounter wants the tag first, so the arguments are
     * swapped.
     */
    public static void setTraceCounter(int count, String tag) {
        Trace.setCounter(tag, count);
    }
}
