/*
 * Resolves any waiting Flutter result with null, then sends the completion event.
 */
package vap

internal fun onVideoCompleteAction(view: VapView) {
    // 处理等待中的结果
    view.pendingResult?.let {
        it.success(null)
        view.pendingResult = null
    }
    // 通知 Flutter 播放完成事件
    view.channel.invokeMethod("onVideoComplete", null)
}
