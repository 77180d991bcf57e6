// Stand-in for the Flutter Firebase Core plugin: turns an app handle into the map the Dart side reads.
package io.flutter.plugins.firebase.core

import app.firebase.AppHandle
import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCorePlugin {
    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun n(plugin: FlutterFirebaseCorePlugin, app: AppHandle, source: TaskCompletionSource<*>) {
            (source as TaskCompletionSource<Any?>).setResult(
                mapOf(
                    "name" to app.name,
                    "options" to app.options,
                    "isAutomaticDataCollectionEnabled" to app.dataCollectionEnabled,
                )
            )
        }
    }
}
