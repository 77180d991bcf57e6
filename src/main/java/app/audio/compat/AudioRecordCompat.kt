/*
 * Registers and unregisters a recording-configuration callback on an AudioRecord; the callback
 * then runs on the given executor.
 */
package app.audio.compat

import android.media.AudioManager
import android.media.AudioRecord
import java.util.concurrent.Executor

/** AudioRecord's recording-callback calls (API 29+). */
object AudioRecordCompat {
    @JvmStatic
    fun registerRecordingCallback(record: AudioRecord, executor: Executor, callback: AudioManager.AudioRecordingCallback?) {
        // A null callback throws NullPointerException here instead of being registered.
        record.registerAudioRecordingCallback(executor, callback!!)
    }

    @JvmStatic
    fun unregisterRecordingCallback(record: AudioRecord, callback: AudioManager.AudioRecordingCallback) {
        record.unregisterAudioRecordingCallback(callback)
    }
}
