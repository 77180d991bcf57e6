package app.detection

import tech.sud.gip.core.network.detection.NetworkDetectionStep

/** The SDK init's network detection: the step under way collects the details reported. */
class SudInitCallback {
    @Volatile
    @JvmField
    var detectionStep: NetworkDetectionStep? = null
}
