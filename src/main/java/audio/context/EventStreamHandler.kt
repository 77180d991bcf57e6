/*
 * Forwards native events to Flutter listeners: it registers itself on the channel when built and
 * holds the sink only between onListen and onCancel.
 */
package audio.context

import io.flutter.plugin.common.EventChannel

class EventStreamHandler(private val eventChannel: EventChannel) : EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    init {
        eventChannel.setStreamHandler(this)
    }

    fun sendEvent(method: String, arguments: HashMap<String, Any?>) {
        // Dropped while no listener is attached; the method name is added under the key "event".
        eventSink?.success(arguments + ("event" to method))
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
