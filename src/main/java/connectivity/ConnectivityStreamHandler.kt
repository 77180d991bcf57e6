/*
 * Streams connection types to Dart. The stream opens when Dart listens, which registers a
 * default-network callback and sends once. Each network event posts a send to the main looper.
 * Cancelling unregisters the callback.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.task.RunnableDispatcher
import io.flutter.plugin.common.EventChannel

/**
 * Sends the connection types to Dart when listening starts and on each change of the default
 * network; each send runs on the main thread (kind 20).
 */
class ConnectivityStreamHandler(context: Context) : EventChannel.StreamHandler {
    @JvmField
    val connectivity = Connectivity(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    lateinit var eventSink: EventChannel.EventSink
    private val mainHandler = Handler(Looper.getMainLooper())
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = send()
        override fun onLost(network: Network) = send()
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = send()
    }

    /**
     * Network callbacks arrive off the main thread, so the send is posted to the main looper,
     * where event sinks are meant to be used.
     */
    private fun send() {
        mainHandler.post(RunnableDispatcher(this, 20))
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // With no sink, it returns before registering, so nothing is sent.
        eventSink = events ?: return
        (connectivity.manager as ConnectivityManager).registerDefaultNetworkCallback(callback)
        // This gives Dart a first value right away, so it does not wait for a network event; the
        // callback may then send again.
        send()
    }

    override fun onCancel(arguments: Any?) {
        (connectivity.manager as ConnectivityManager).unregisterNetworkCallback(callback)
    }

    class Connectivity(@JvmField val manager: Any)
}
