// Stand-in for two obfuscated roles under one name: the emoji library's metadata repository (the emoji typeface with its metadata) and, built with kind 3, the crop-region zoom of a camera without a zoom-ratio range.
package com.google.firebase.messaging

import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import app.camera.core.OperationCanceledException
import app.compat.CharacteristicsCompat
import app.concurrent.Completer
import app.task.ZoomImpl
import java.nio.ByteBuffer

class v_2 : ZoomImpl {
    var typeface: Typeface? = null
        private set
    var metadata: ByteBuffer? = null
        private set
    private var characteristics: CharacteristicsCompat? = null
    private var ratio = 1.0f
    private var pending: Completer? = null
    private var pendingRegion: Rect? = null

    constructor(typeface: Typeface, metadata: ByteBuffer) {
        this.typeface = typeface
        this.metadata = metadata
    }

    constructor(characteristics: CharacteristicsCompat, kind: Int) {
        this.characteristics = characteristics
    }

    override fun getMaxZoom(): Float =
        (characteristics!!.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?)?.coerceAtLeast(1.0f) ?: 1.0f

    override fun getMinZoom(): Float = 1.0f

    /** The sensor's centre, cut to 1/ratio of its width and height. */
    override fun getCropSensorRegion(): Rect {
        val sensor = characteristics!!.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
        val w = (sensor.width() / ratio).toInt()
        val h = (sensor.height() / ratio).toInt()
        val left = sensor.left + (sensor.width() - w) / 2
        val top = sensor.top + (sensor.height() - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    override fun setZoomRatio(ratio: Float, completer: Completer) {
        this.ratio = ratio
        pending?.setException(OperationCanceledException("There is a new zoomRatio being set"))
        pending = completer
        pendingRegion = getCropSensorRegion()
    }

    /** The change is done once a result carries the new crop region. */
    override fun onCaptureResult(result: TotalCaptureResult?) {
        val done = pending ?: return
        if (result?.get(CaptureResult.SCALER_CROP_REGION) == pendingRegion) {
            pending = null
            pendingRegion = null
            done.set(null)
        }
    }
}
