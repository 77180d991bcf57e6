// Stand-in for the Sud game SDK's network detection detail: what happened in a step, and when.
package tech.sud.gip.core.network.detection

enum class NetworkDetectionDetailType { START, DNS, CONNECT, RESPONSE, END }

class NetworkDetectionDetail {
    @JvmField var timestamp = 0L
    @JvmField var type: NetworkDetectionDetailType? = null
}
