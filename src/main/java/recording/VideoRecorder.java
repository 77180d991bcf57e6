package recording;

import android.util.Range;
import android.view.Surface;
import app.video.Recording;
import encoders.EncoderHandle;
import encoders.EncoderImpl;
import java.util.concurrent.Future;

/**
 * The recorder's state machine around its video encoder: state, pending and in-progress
 * recordings, the current encoder and the session waiting for release. Java, so the encoder and
 * recording fields may be both null-checked and used directly.
 */
public class VideoRecorder {
    public static final long RETRY_DELAY_MS = 1000L;

    public final Object lock = new Object();
    public RecorderState state = RecorderState.CONFIGURING;
    public RecorderState nonPendingState = RecorderState.IDLING;
    public int streamId = -1;
    public int audioStatus;
    public boolean awaitingNewSurface;
    public boolean statsPending;
    public long recordedBytes;
    public EncoderImpl videoEncoder;
    public Future<?> releaseFuture;
    public Recording lastSession;
    public Surface latestSurface;
    public RecordingRecord pendingRecording;
    public RecordingRecord inProgressRecording;
    public RecordingRecord currentRecording;
    public final VideoSink videoSink = new VideoSink();

    /** The encoder's input range, as the video sink last took it. */
    public static class VideoSink {
        public Range<?> range;

        public void updateRange(Range<?> range) {
            this.range = range;
        }
    }

    public static void releaseEncoder(EncoderImpl encoder) {
        encoder.release();
    }

    public void setState(RecorderState state) {
        if (state == RecorderState.PENDING_RECORDING || state == RecorderState.PENDING_PAUSED) {
            if (this.state != RecorderState.PENDING_RECORDING && this.state != RecorderState.PENDING_PAUSED) nonPendingState = this.state;
        }
        this.state = state;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /** A new surface (or none) becomes the stream the recorder reports. */
    public void onSurfaceChanged(Surface surface) {
        synchronized (lock) {
            setStreamId(surface == null ? -1 : surface.hashCode());
        }
    }

    /** Releases the encoder of the session left for release, unless a recording still runs (or force). */
    public void tryRelease(boolean force) {
        Recording session = lastSession;
        if (session == null || (!force && inProgressRecording != null)) return;
        lastSession = null;
        if (session.encoder instanceof EncoderHandle) {
            EncoderHandle encoder = (EncoderHandle) session.encoder;
            if (encoder == videoEncoder) videoEncoder = null;
            encoder.release();
        }
    }

    public void resetPendingState() {
        setState(nonPendingState);
    }

    /** The pending recording becomes the one in progress; the state follows (paused or recording). */
    public RecordingRecord activatePending(RecorderState from) {
        if (from == RecorderState.PENDING_PAUSED) setState(RecorderState.PAUSED);
        else if (from == RecorderState.PENDING_RECORDING) setState(RecorderState.RECORDING);
        else throw new AssertionError("Cannot activate a pending recording in state " + from);
        inProgressRecording = pendingRecording;
        currentRecording = pendingRecording;
        pendingRecording = null;
        return inProgressRecording;
    }

    public void startRecording(RecordingRecord record, boolean resumed) {
        inProgressRecording = record;
        currentRecording = record;
    }

    /** Starts the recording on the current encoder, paused at once when asked. */
    public void beginRecording(RecordingRecord record, boolean paused) {
        startRecording(record, false);
        videoEncoder.start();
        if (paused) videoEncoder.pause();
        record.emitEvent(new StatusEvent(record.options, currentStats()), true);
    }

    public Long currentStats() {
        return recordedBytes;
    }

    /** Ends the recording with the code; it is no longer in progress. */
    public void finalizeRecording(RecordingRecord record, int code) {
        record.finalizeCode = code;
        record.emitEvent(new StatusEvent(record.options, code), true);
        if (inProgressRecording == record) inProgressRecording = null;
    }
}
