// Stand-in for the Sud game SDK's network detection step types: a step's status and result.
package tech.sud.gip.core.network.detection

enum class NetworkDetectionStatus { COMPLETED }

class NetworkDetectionStepResult {
    @JvmField var code = 0
    @JvmField var msg: String? = null
}

class NetworkDetectionStep {
    @JvmField var status: NetworkDetectionStatus? = null
    @JvmField var result: NetworkDetectionStepResult? = null
    @JvmField val detailList = ArrayList<NetworkDetectionDetail>()
}
