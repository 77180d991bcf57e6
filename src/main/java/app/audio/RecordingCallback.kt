/*
 * Finds, among the changed recording configurations, the one whose client session is this stream's
 * AudioRecord and posts its silenced flag to the stream callback on the stream's callback
 * executor.
 */
package app.audio

import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Build

/** Passes the platform's silencing of the stream's own recording to the stream callback. */
class RecordingCallback(private val stream: AudioStream) : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val session = stream.audioRecord.audioSessionId
        for (config in configs) {
            if (config.clientAudioSessionId != session) continue
            val silenced = config.isClientSilenced
            val callback = stream.streamCallback ?: return
            val executor = stream.callbackExecutor ?: return
            executor.execute { callback.onSilenceStateChanged(silenced) }
            // Only the first matching configuration counts; without a callback or an executor the
            // change is dropped.
            return
        }
    }
}
