/*
 * Sends the destroy event to Flutter with no arguments.
 */
package vap

internal fun videoDestroyAction(view: VapView) {
    view.channel.invokeMethod("onVideoDestroy", null)
}
