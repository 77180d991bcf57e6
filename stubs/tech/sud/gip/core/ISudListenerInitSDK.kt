// Stand-in for the Sud game SDK's init listener.
package tech.sud.gip.core

interface ISudListenerInitSDK {
    fun onSuccess()

    fun onFailure(code: Int, msg: String?)
}
