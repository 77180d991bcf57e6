// Stand-in for the Firebase Messaging Flutter plugin: keeps the messages sent through it and completes each send's task.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    @JvmField
    val sent = ArrayList<Map<String?, Any?>>()

    companion object {
        /** Sends a message: a message without a "to" target fails the task, any other is kept and completes it. */
        @JvmStatic
        fun p(plugin: FlutterFirebaseMessagingPlugin?, message: Map<String?, Any?>?, task: TaskCompletionSource<Void?>?) {
            try {
                requireNotNull(message?.get("to")) { "Missing 'to' in message" }
                synchronized(plugin!!.sent) { plugin.sent.add(HashMap(message)) }
                task!!.setResult(null)
            } catch (e: Exception) {
                task!!.setException(e)
            }
        }
    }
}
