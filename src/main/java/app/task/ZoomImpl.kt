package app.task

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.util.Range
import app.camera.CaptureConfig
import app.camera.core.OperationCanceledException
import app.compat.CharacteristicsCompat
import app.concurrent.Completer

/** How a camera zooms: its ratio range, the sensor region it crops to and the pending change. */
interface ZoomImpl {
    fun getMaxZoom(): Float
    fun getMinZoom(): Float
    fun getCropSensorRegion(): Rect

    /** Replaces a pending change, which fails; [completer] is set once a result shows the ratio. */
    fun setZoomRatio(ratio: Float, completer: Completer)
    fun onCaptureResult(result: TotalCaptureResult?)
}

/** Zoom by CONTROL_ZOOM_RATIO (API 30+): the crop region stays the whole sensor. */
class RangeZoomImpl(private val characteristics: CharacteristicsCompat) : ZoomImpl {
    private val range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) as Range<Float>
    private var ratio = 1.0f
    private var pending: Completer? = null

    override fun getMaxZoom(): Float = range.upper
    override fun getMinZoom(): Float = range.lower
    override fun getCropSensorRegion(): Rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect

    override fun setZoomRatio(ratio: Float, completer: Completer) {
        this.ratio = ratio
        pending?.setException(OperationCanceledException("There is a new zoomRatio being set"))
        pending = completer
    }

    override fun onCaptureResult(result: TotalCaptureResult?) {
        val done = pending ?: return
        if (result?.get(CaptureResult.CONTROL_ZOOM_RATIO) == ratio) {
            pending = null
            done.set(null)
        }
    }
}

/** The zoom control's result listener: it hands each result to the zoom of [config]. */
class ZoomCaptureCallback(private val config: CaptureConfig) : CaptureResultListener() {
    override fun onCaptureResult(result: TotalCaptureResult?): Boolean {
        (config.numberList as ZoomImpl?)?.onCaptureResult(result)
        return false
    }
}

/** The zoom ratio with its range; the linear zoom is the ratio's place in the range, 0 to 1. */
class ZoomStateImpl(@JvmField val maxZoomRatio: Float, @JvmField val minZoomRatio: Float) {
    @JvmField
    var zoomRatio = 1.0f
    @JvmField
    var linearZoom = 0f

    /** A ratio outside the range is rejected and leaves the state unchanged. */
    fun setZoomRatio(ratio: Float) {
        require(ratio in minZoomRatio..maxZoomRatio) { "Requested zoomRatio $ratio is not within valid range [$minZoomRatio , $maxZoomRatio]" }
        zoomRatio = ratio
        linearZoom = if (maxZoomRatio == minZoomRatio) 0f else (ratio - minZoomRatio) / (maxZoomRatio - minZoomRatio)
    }
}

/** The exposure compensation range of a camera; none is 0 to 0. */
class ExposureStateImpl(characteristics: CharacteristicsCompat) {
    @JvmField
    val range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE) as Range<Int>? ?: Range(0, 0)
}
