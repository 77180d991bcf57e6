package app.task

import android.graphics.Rect
import android.hardware.camera2.params.MeteringRectangle
import android.util.Rational
import app.camera.core.MeteringPoint
import app.camera.core.OperationCanceledException
import app.concurrent.Completer
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/**
 * Focus and metering of one camera: the regions in use, the running start and cancel actions, and
 * their timeouts. TaskRunnable case 1 starts an action on it.
 */
class FocusMeteringControl(
    @JvmField val cameraControl: CameraControlImpl,
    @JvmField val scheduler: ScheduledExecutorService,
) {
    @Volatile @JvmField var isActive = false
    @JvmField var previewAspectRatio: Rational? = null
    @JvmField var sessionListenerForFocus: CaptureResultListener? = null
    @JvmField var sessionListenerForCancel: CaptureResultListener? = null
    @JvmField var runningActionCompleter: Completer? = null
    @JvmField var runningCancelCompleter: Completer? = null
    @JvmField var autoCancelHandle: ScheduledFuture<*>? = null
    @JvmField var autoFocusTimeoutHandle: ScheduledFuture<*>? = null
    @JvmField var afRectangles = EMPTY_RECTANGLES
    @JvmField var aeRectangles = EMPTY_RECTANGLES
    @JvmField var awbRectangles = EMPTY_RECTANGLES
    @JvmField var isAutoFocusTriggered = false
    @JvmField var isFocusCompleted = false
    @JvmField var isFocusSuccessful = false
    @JvmField var afStateCounter = 0
    @JvmField var focusTimeoutCounter = 0L
    /** The session update of the last AF trigger, and whether it overrode the AE mode. */
    @JvmField var afTriggerSessionId = 0L
    @JvmField var afTriggerOverridesAe = false

    /** Starts an AF scan with the next session update. */
    fun triggerAutoFocus(overrideAeMode: Boolean) {
        afTriggerOverridesAe = overrideAeMode
        afTriggerSessionId = cameraControl.updateSessionConfig()
    }

    /**
     * The regions for points of one kind (1 AF, 2 AE, 4 AWB), at most maxRegions of them. Points
     * outside 0..1 are skipped. A point taken on a surface of another aspect ratio than the crop
     * region is moved into the part of the crop region that surface shows. Each region is the
     * point's size (a fraction of the crop region) around it, clipped to the crop region.
     */
    fun getMeteringRectangles(points: List<MeteringPoint>, maxRegions: Int, previewRatio: Rational, crop: Rect, kind: Int): ArrayList<MeteringRectangle> {
        val out = ArrayList<MeteringRectangle>()
        val cropRatio = crop.width().toFloat() / crop.height()
        for (p in points) {
            if (out.size >= maxRegions) break
            if (p.x !in 0f..1f || p.y !in 0f..1f) continue
            val ratio = (p.surfaceAspectRatio ?: previewRatio).toFloat()
            var x = p.x
            var y = p.y
            if (ratio > cropRatio) {
                val h = cropRatio / ratio
                y = (1 - h) / 2 + y * h
            } else if (ratio < cropRatio) {
                val w = ratio / cropRatio
                x = (1 - w) / 2 + x * w
            }
            val cx = crop.left + x * crop.width()
            val cy = crop.top + y * crop.height()
            val hw = p.size * crop.width() / 2
            val hh = p.size * crop.height() / 2
            val r = Rect((cx - hw).toInt(), (cy - hh).toInt(), (cx + hw).toInt(), (cy + hh).toInt())
            if (!r.intersect(crop) || r.isEmpty) continue
            out.add(MeteringRectangle(r, MeteringRectangle.METERING_WEIGHT_MAX))
        }
        return out
    }

    /** Ends the running start action with the focus outcome (true: focused). */
    fun completeActionFuture(focusSuccessful: Boolean) {
        autoFocusTimeoutHandle?.cancel(true)
        autoFocusTimeoutHandle = null
        runningActionCompleter?.set(focusSuccessful)
        runningActionCompleter = null
    }

    /** Drops the regions and the running action, which fails as cancelled. */
    fun cancelFocusAndMetering() {
        cameraControl.removeCaptureResultListener(sessionListenerForFocus)
        autoCancelHandle?.cancel(true)
        autoCancelHandle = null
        autoFocusTimeoutHandle?.cancel(true)
        autoFocusTimeoutHandle = null
        runningActionCompleter?.setException(OperationCanceledException("Cancelled by cancelFocusAndMetering()"))
        runningActionCompleter = null
        afRectangles = EMPTY_RECTANGLES
        aeRectangles = EMPTY_RECTANGLES
        awbRectangles = EMPTY_RECTANGLES
        isAutoFocusTriggered = false
        cameraControl.updateSessionConfig()
    }

    companion object {
        @JvmField
        val EMPTY_RECTANGLES = arrayOf<MeteringRectangle>()
    }
}
