// Stand-in for the Firebase Messaging Flutter plugin: keeps the messages sent through it and completes each send's task.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    @JvmField
    val sent = ArrayList<Map<String?, Any?>>()

    companion object {
        /** Sends a message: it is kept and completes the task. */
        @JvmStatic
        fun p(plugin: FlutterFirebaseMessagingPlugin?, message: Map<String?, Any?>?, task: TaskCompletionSource<Void?>?) {
            try {
                synchronized(plugin!!.sent) { plugin.sent.add(HashMap(message)) }
                task!!.setResult(null)
            } catch (e: Exception) {
                task!!.setException(e)
            }
        }
    }
}
