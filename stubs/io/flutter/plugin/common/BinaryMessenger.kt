// Stand-in for the Flutter engine's BinaryMessenger. Calls travel as MethodCall objects with no
// codec: the messenger keeps each channel's handler and everything native code sends to Dart, so
// the Dart side (the example, a test) can call a channel by name and read what came back.
package io.flutter.plugin.common

open class BinaryMessenger {
    /** One message sent from native code to Dart: a method call or a stream event on [channel]. */
    data class ToDart(val channel: String, val method: String?, val arguments: Any?)

    /** What a handler answered to a call from Dart. */
    class Reply : MethodChannel.Result {
        @Volatile var answered = false
        @Volatile var value: Any? = null
        @Volatile var errorCode: String? = null
        @Volatile var errorMessage: String? = null
        @Volatile var errorDetails: Any? = null
        @Volatile var notImplemented = false

        override fun success(result: Any?) { value = result; answered = true }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode; this.errorMessage = errorMessage; this.errorDetails = errorDetails
            answered = true
        }
        override fun notImplemented() { notImplemented = true; answered = true }

        override fun toString(): String = when {
            !answered -> "(no reply yet)"
            notImplemented -> "notImplemented"
            errorCode != null -> "error($errorCode, $errorMessage, $errorDetails)"
            else -> "success($value)"
        }
    }

    val methodHandlers = java.util.concurrent.ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    val streamHandlers = java.util.concurrent.ConcurrentHashMap<String, EventChannel.StreamHandler>()
    val sentToDart: MutableList<ToDart> = java.util.Collections.synchronizedList(ArrayList())

    /** Dart side: calls [method] on [channel] as Dart would; the reply fills in when the handler answers. */
    fun callFromDart(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        val handler = methodHandlers[channel]
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }

    /** Dart side: starts listening on an event channel; its events land in [sentToDart]. */
    fun listenFromDart(channel: String, arguments: Any?) {
        streamHandlers[channel]?.onListen(arguments, object : EventChannel.EventSink {
            override fun success(event: Any?) { sentToDart.add(ToDart(channel, null, event)) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                sentToDart.add(ToDart(channel, "error", listOf(errorCode, errorMessage, errorDetails)))
            }
            override fun endOfStream() { sentToDart.add(ToDart(channel, "endOfStream", null)) }
        })
    }

    /** Dart side: cancels the listening started by [listenFromDart]. */
    fun cancelFromDart(channel: String, arguments: Any?) {
        streamHandlers[channel]?.onCancel(arguments)
    }
}
