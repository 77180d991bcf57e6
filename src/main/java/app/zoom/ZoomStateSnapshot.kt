package app.zoom

import app.task.ZoomStateImpl

/** An unchanging copy of a zoom state, as published to observers. */
data class ZoomStateSnapshot(val zoomRatio: Float, val maxZoomRatio: Float, val minZoomRatio: Float, val linearZoom: Float) {
    companion object {
        @JvmStatic
        fun of(state: ZoomStateImpl) = ZoomStateSnapshot(state.zoomRatio, state.maxZoomRatio, state.minZoomRatio, state.linearZoom)

        @JvmStatic
        fun copyOf(state: ZoomStateImpl) = of(state)
    }
}
