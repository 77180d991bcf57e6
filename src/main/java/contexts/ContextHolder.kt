package contexts

import android.content.Context

/** Hands an application's Context to whoever builds on it. */
class ContextHolder(val context: Context)
