package app.camera.core

import android.util.Rational

/**
 * A point of the preview in normalized coordinates (0 to 1), the size of its region as a fraction
 * of the frame, and the aspect ratio of the surface it was taken on (null: the preview's).
 */
class MeteringPoint(
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val size: Float,
    @JvmField val surfaceAspectRatio: Rational? = null,
)
