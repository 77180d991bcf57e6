// Stand-in for the Sud game runtime's native log listener: the runtime hands its log lines to it.
package tech.sud.runtime.launcherInterface

interface ISudNativeLogListener {
    fun onJavaLog(level: Int, tag: String?, message: String?)

    fun onJavaLog(level: Int, tag: String?, message: String?, throwable: Throwable?)

    fun onLog(code: Int, level: Int, tag: String?, source: String?, message: String?)
}
