package network

import android.net.NetworkCapabilities

/** Names the connection types a network's capabilities offer, as the Dart side reads them. */
object NetworkTypes {
    private val TRANSPORTS = linkedMapOf(
        NetworkCapabilities.TRANSPORT_WIFI to "wifi",
        NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
        NetworkCapabilities.TRANSPORT_VPN to "vpn",
        NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
        NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
    )

    /** No network, or one without internet, is "none"; internet over another transport is "other". */
    @JvmStatic
    fun fromCapabilities(caps: NetworkCapabilities?): List<String> {
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return listOf("none")
        val types = TRANSPORTS.filterKeys { caps.hasTransport(it) }.values.toList()
        return types.ifEmpty { listOf("other") }
    }
}
