package app.audio

import android.media.AudioRecord
import app.executor.SerialExecutor
import app.recorder.AudioStreamCallback
import java.util.concurrent.atomic.AtomicBoolean

/** The audio record a source reads from, with its callback and run state. */
class AudioStream(@JvmField val audioRecord: AudioRecord) {
    @JvmField val isStarted = AtomicBoolean(false)
    @JvmField val isReleased = AtomicBoolean(false)
    @JvmField var streamCallback: AudioStreamCallback? = null
    @JvmField var callbackExecutor: SerialExecutor? = null
    @JvmField var recordingCallback: RecordingCallback? = null

    fun checkNotReleased() {
        check(!isReleased.get()) { "AudioStream has been released." }
    }
}
