package app.camera.core

/**
 * A focus and metering request: the points for AF, AE and AWB and the time after which it is
 * cancelled by itself (0 or less: never).
 */
class FocusMeteringAction(
    @JvmField val afPoints: List<MeteringPoint>,
    @JvmField val aePoints: List<MeteringPoint>,
    @JvmField val awbPoints: List<MeteringPoint>,
    @JvmField val autoCancelDurationMillis: Long,
)
