// Stand-in for the Sud game SDK's console logger: prints to android.util.Log.
package tech.sud.gip.logger

import android.util.Log

object SudLogger {
    @JvmStatic fun d(tag: String?, message: String?) = print(Log.DEBUG, tag, message)
    @JvmStatic fun i(tag: String?, message: String?) = print(Log.INFO, tag, message)
    @JvmStatic fun w(tag: String?, message: String?) = print(Log.WARN, tag, message)
    @JvmStatic fun e(tag: String?, message: String?) = print(Log.ERROR, tag, message)

    private fun print(priority: Int, tag: String?, message: String?) {
        Log.println(priority, tag ?: "SudLogger", message.toString())
    }
}
