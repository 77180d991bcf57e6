package app.zoom

/** The zoom state snapshot, under the name the task runner uses. */
typealias ZoomStateValue = ZoomStateSnapshot
