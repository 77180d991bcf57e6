/*
 * Sends the start event to Flutter with no arguments.
 */
package vap

internal fun videoStartAction(view: VapView) {
    view.channel.invokeMethod("onVideoStart", null)
}
