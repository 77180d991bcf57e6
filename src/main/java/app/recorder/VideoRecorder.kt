package app.recorder

import androidx.lifecycle.C_2
import app.encoder.EncoderConfig
import app.recorder.config.VideoProfile
import app.video.Recording
import java.util.concurrent.Executor

/**
 * The video recorder: recording.VideoRecorder's state machine, plus the encoder side set up for
 * each surface request: its current encoder session and config, the media spec it records with,
 * the camera's encoder profiles and the executors sessions run on.
 */
class VideoRecorder(
    @JvmField val encoderFactory: EncoderFactory,
    @JvmField val sequentialExecutor: Executor,
    @JvmField val executor: Executor,
    @JvmField val mediaSpecObservable: C_2<MediaSpec>,
    @JvmField val encoderProfilesProvider: List<VideoProfile>,
    @JvmField val applyDataSpaceWorkaround: Boolean,
) : recording.VideoRecorder() {
    @JvmField var encoderSession: Recording = Recording(encoderFactory, sequentialExecutor, executor)
    @JvmField var encoderConfig: EncoderConfig? = null

    companion object {
        /** The observable's current value. */
        @JvmStatic
        fun fetchValue(observable: C_2<*>): Any? = observable.value
    }
}
