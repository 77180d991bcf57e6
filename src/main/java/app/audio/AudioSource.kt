package app.audio

import app.audio.callback.AudioSourceCallback
import app.executor.SerialExecutor

/** An audio source; state is 1 configured, 2 started, 3 released. */
class AudioSource {
    @JvmField var state: Int = 1
    @JvmField var callbackExecutor: SerialExecutor? = null
    @JvmField var sourceCallback: AudioSourceCallback? = null
}
