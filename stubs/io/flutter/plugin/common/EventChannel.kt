// Stand-in for Flutter's EventChannel: registers its stream handler with the messenger.
package io.flutter.plugin.common

/**
 * Takes no codec or task queue, unlike Flutter's constructors.
 */
class EventChannel(val messenger: BinaryMessenger, val name: String) {
    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
        fun endOfStream()
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        if (handler == null) messenger.streamHandlers.remove(name) else messenger.streamHandlers[name] = handler
    }
}
