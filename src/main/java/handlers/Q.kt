package handlers

import android.widget.EditText

/** Holders that [MultiTypeHandler] works through. */
object Q {
    /** Wraps the edit text that a type-6 handler works on. */
    class k_2(@JvmField val editText: EditText?)

    /** Holds the callback that a failed encoding is reported to. */
    class j_2(@JvmField val b: Any?)
}
