// Stand-in for the Sud game SDK's package preload listener.
package tech.sud.gip.core

interface ISudListenerPreloadMGPkg {
    fun onPreloadSuccess(mgId: Long)

    fun onPreloadFailure(mgId: Long, code: Int, message: String?)
}
