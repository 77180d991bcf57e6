/*
 * Plays an audio file both on the device speaker and into the WebRTC capture stream. start()
 * resets the shared state and registers a LanveLixProcessor on the WebRTC plugin's capture
 * post-processing. It then opens a 48 kHz mono AudioTrack and spawns a thread that runs
 * decodeFile(). decodeFile() decodes the file's first audio track and converts each buffer to 48
 * kHz mono 16-bit, then pushes the samples into ringBuffer for the processor and writes the same
 * bytes to the AudioTrack. Both threads share the atomic flags: playing ends the decode loop,
 * paused parks it, and seekTarget is consumed once per loop pass.
 */
package app.lanvelix

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin
import io.flutter.embedding.engine.FlutterEngine
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class LanveLix(
    context: Context,
) {
    @Volatile
    var writeIndex = 0

    @Volatile
    var readIndex = 0

    var processor: LanveLixProcessor? = null

    var engine: FlutterEngine? = null

    // Local playback track.
    var audioTrack: AudioTrack? = null
    var decodeThread: Thread? = null

    val playing = AtomicBoolean(false)
    val paused = AtomicBoolean(false)
    val muted = AtomicBoolean(false)
    val volume = AtomicInteger(32767)
    val positionMs = AtomicInteger(0)
    val durationMs = AtomicInteger(0)
    /**
     * -1 means no seek is pending. A value of 0 or more is a target in milliseconds, which
     * decodeFile takes and clears.
     */
    val seekTarget = AtomicInteger(-1)

    // Ring of 48 kHz mono samples (two seconds); every source is resampled to 48k mono.
    val ringCapacity = 96_000
    /**
     * One slot always stays empty, because a full ring is detected as writeIndex+1 == readIndex.
     * So the ring holds at most 95,999 samples, just under two seconds at 48 kHz.
     */
    val ringBuffer = ShortArray(ringCapacity)

    fun start(
        engine: FlutterEngine,
        filePath: String,
        volumeFraction: Double,
    ) {
        // stop() tears down any earlier track, thread and processor before the state below is
        // reset.
        stop() // clear any previous impl
        this.engine = engine
        writeIndex = 0
        readIndex = 0
        // A volumeFraction of 0.5 gives 16383 on the 0..32767 scale that the processor reads.
        volume.set((volumeFraction * Short.MAX_VALUE).toInt())
        playing.set(true)
        paused.set(false)
        seekTarget.set(-1)
        positionMs.set(0)

        // Log every field name the plugin host has.
        val hostFields = engine.plugins.javaClass.declaredFields.joinToString { it.name }
        Log.d("LanveLixPlugin", "engine plugin host fields: $hostFields")
        val wrtcPlugin = engine.plugins.get(FlutterWebRTCPlugin::class.java) as? FlutterWebRTCPlugin
        if (wrtcPlugin != null) {
            val controller = wrtcPlugin.audioProcessingController
            Log.d("LanveLixPlugin", "found FlutterWebRTCPlugin; controller=$controller")
            val proc = LanveLixProcessor(this)
            // From here on, process() runs on WebRTC's capture side and reads the ring
            // concurrently with the decode thread.
            controller.capturePostProcessing.addProcessor(proc)
            processor = proc
            Log.d("LanveLixPlugin", "registered capturePostProcessing processor; ring writeIdx=$writeIndex readIdx=$readIndex")
        } else {
            Log.w("LanveLixPlugin", "FlutterWebRTCPlugin NOT FOUND in engine.plugins — music will not be broadcast")
        }

        // AudioTrack for local monitoring.
        val outRate = 48_000
        val outBuf = AudioTrack.getMinBufferSize(outRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // Uses four times the platform minimum, but never less than 19200 bytes, which is 200 ms
        // of 48 kHz mono 16-bit audio (48000*2*0.2).
        val trackBufFinal = (outBuf * 4).coerceAtLeast(19200)
        val track =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioTrack
                    .Builder()
                    .setAudioAttributes(
                        AudioAttributes
                            .Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build(),
                    ).setAudioFormat(
                        AudioFormat
                            .Builder()
                            .setSampleRate(outRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build(),
                    ).setBufferSizeInBytes(trackBufFinal)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build()
            } else {
                // Below API 26 the builder is unavailable, so the stream-type constructor builds a
                // track with the same format.
                @Suppress("DEPRECATION")
                AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    outRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    trackBufFinal,
                    AudioTrack.MODE_STREAM,
                )
            }
        try {
            track.setVolume(1f)
        } catch (_: Throwable) {
        }
        track.play()
        audioTrack = track

        Log.d("LanveLixPlugin", "spawning decode thread for $filePath")
        decodeThread =
            thread(start = true, isDaemon = false, name = "LanveLix-Decode") {
                try {
                    decodeFile(filePath)
                } catch (t: Throwable) {
                    Log.e("LanveLixPlugin", "decode thread crashed: ${t.message}", t)
                }
            }
    }

    fun stop() {
        // Returns early when nothing was started, which lets start() call stop() unconditionally.
        if (!playing.get() && processor == null) return
        muted.set(false)
        // Clearing playing makes decodeFile leave its loops, including the pause sleep and the
        // wait on a full ring, so the join below can finish.
        playing.set(false)
        try {
            // Waits for the thread to see playing is false and exit, so a start() that follows
            // never runs two decode threads on the shared ring.
            decodeThread?.join()
        } catch (_: InterruptedException) {
        }
        decodeThread = null
        processor?.also {
            try {
                val wrtc =
                    engine
                        ?.plugins
                        ?.get(FlutterWebRTCPlugin::class.java) as? FlutterWebRTCPlugin
                // The processor is detached so process() stops reading the ring once it is reset
                // below.
                wrtc
                    ?.audioProcessingController
                    ?.capturePostProcessing
                    ?.removeProcessor(it)
            } catch (t: Throwable) {
                Log.w("LanveLixPlugin", "removeProcessor: $t")
            }
        }
        processor = null
        try {
            audioTrack?.stop()
        } catch (_: Throwable) {
        }
        try {
            audioTrack?.release()
        } catch (_: Throwable) {
        }
        audioTrack = null
        writeIndex = 0
        readIndex = 0
    }

    // ---- MediaExtractor + MediaCodec decode loop ----

    @Suppress("LocalVariableEquality", "CognitiveComplexMethod")
    @Throws(IOException::class)
    fun decodeFile(filePath: String) {
        Log.d("LanveLixPlugin", "runDecodeLoop entered, filePath=$filePath exists=${File(filePath).exists()}")
        val extractor = MediaExtractor()
        // Set once the decoder exists. The finally below releases it and the extractor even when a
        // call throws, as it does on a corrupt or unsupported file.
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(filePath)
            Log.d("LanveLixPlugin", "MediaExtractor setDataSource OK; tracks=${extractor.trackCount}")
            var trackIdx = -1
            var audioFmt: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val f = extractor.getTrackFormat(i)
                val mime = f.getString(MediaFormat.KEY_MIME)
                // Only the first track whose MIME type contains "audio/" is decoded; later tracks are
                // ignored.
                if (mime != null && mime.contains("audio/")) {
                    trackIdx = i
                    audioFmt = f
                    break
                }
            }
            if (trackIdx < 0 || audioFmt == null) {
                Log.e("LanveLixPlugin", "no audio track in $filePath")
                return
            }
            extractor.selectTrack(trackIdx)

            val srcRate = audioFmt.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val srcCh = audioFmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            // A missing duration gives 0, which turns off seek clamping below.
            val durUs = if (audioFmt.containsKey(MediaFormat.KEY_DURATION)) audioFmt.getLong(MediaFormat.KEY_DURATION) else 0L
            durationMs.set((durUs / 1000L).toInt())
            val mime = audioFmt.getString(MediaFormat.KEY_MIME)!!
            Log.d("LanveLixPlugin", "decoder mime=$mime srcRate=$srcRate srcCh=$srcCh duration=${durationMs.get()}ms")
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(audioFmt, null, null, 0)
            codec.start()
            Log.d("LanveLixPlugin", "decoder started")

            val info = MediaCodec.BufferInfo()
            var eos = false
            var inputEos = false
            // Runs until stop clears playing or the decoder reports end of stream on an output buffer.
            while (playing.get() && !eos) {
                while (paused.get() && playing.get()) {
                    try {
                        Thread.sleep(50)
                    } catch (_: InterruptedException) {
                    }
                }

                // getAndSet consumes the request, so repeated writes before this point produce a
                // single seek to the latest target.
                val seekAt = seekTarget.getAndSet(-1)
                if (seekAt >= 0) {
                    // Clamps into 0..duration when the duration is known: a 90000 target on a 60000 ms
                    // file seeks to 60000.
                    val d = durationMs.get().coerceAtLeast(0)
                    val clamped =
                        if (d > 0) {
                            seekAt.coerceIn(0, d)
                        } else {
                            seekAt
                        }
                    try {
                        // flush discards queued codec buffers so audio from before the seek is not
                        // output afterwards. Resetting the indices empties the ring of up to two
                        // seconds of buffered music.
                        codec.flush()
                        // SEEK_TO_CLOSEST_SYNC lands on a sync sample near the target, so positionMs
                        // holds the requested time until the next output buffer updates it.
                        extractor.seekTo(clamped * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                        inputEos = false
                        writeIndex = 0
                        readIndex = 0
                        positionMs.set(clamped)
                        Log.d("LanveLixPlugin", "seek applied ${clamped}ms")
                        eos = false
                    } catch (t: Throwable) {
                        Log.e("LanveLixPlugin", "seek failed", t)
                    }
                }

                if (!inputEos) {
                    // The 10 ms timeouts on both dequeues keep the loop cycling, so the flags and seek
                    // requests are checked often.
                    val ii = codec.dequeueInputBuffer(10_000L)
                    if (ii >= 0) {
                        val buf = codec.getInputBuffer(ii)!!
                        val sampleSize = extractor.readSampleData(buf, 0)
                        // A negative result marks the end of the file. An empty buffer with
                        // END_OF_STREAM then tells the codec to drain its remaining output.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(ii, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEos = true
                        } else {
                            codec.queueInputBuffer(ii, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val oi = codec.dequeueOutputBuffer(info, 10_000L)
                if (oi >= 0) {
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) eos = true
                    if (info.size > 0) {
                        val obuf = codec.getOutputBuffer(oi)!!
                        obuf.position(info.offset)
                        obuf.limit(info.offset + info.size)
                        val raw = ByteArray(info.size)
                        obuf.get(raw)
                        // The bytes are copied out first so the codec buffer goes back before the
                        // slower conversion and ring writes.
                        codec.releaseOutputBuffer(oi, false)

                        // Convert decoded PCM (srcRate, srcCh) to 48k mono.
                        val pcm8: ByteArray
                        val pcmLen: Int
                        if (srcRate == 48_000 && srcCh == 1) {
                            pcm8 = raw
                            pcmLen = raw.size
                        } else {
                            // Each output frame takes the nearest earlier input frame and averages its
                            // channels. For 4096 bytes of 44.1 kHz stereo, inFrames is 1024, the ratio
                            // is about 1.0884 and outFrames is 1114; output frame 100 reads input
                            // frame 91.
                            val inFrames = raw.size / (srcCh * 2)
                            val ratio = 48_000.0 / srcRate
                            val outFrames = (inFrames * ratio).toInt()
                            pcm8 = ByteArray(outFrames * 2)
                            for (of in 0 until outFrames) {
                                val srcPos = of / ratio
                                val srcFrame = srcPos.toInt().coerceAtMost(inFrames - 1)
                                var sum = 0
                                for (c in 0 until srcCh) {
                                    val b = (srcFrame * srcCh + c) * 2
                                    if (b + 1 >= raw.size) break
                                    // Builds a little-endian 16-bit sample: the low byte is masked to
                                    // unsigned, and the shifted high byte carries the sign.
                                    val s = ((raw[b].toInt() and 0xff) or (raw[b + 1].toInt() shl 8)).toShort()
                                    sum += s
                                }
                                // Averaging keeps the mono sample in range: a left of 30000 and a
                                // right of -10000 give 10000.
                                val m = (sum / srcCh).coerceIn(-32768, 32767).toShort()
                                pcm8[of * 2] = (m.toInt() and 0xff).toByte()
                                pcm8[of * 2 + 1] = ((m.toInt() shr 8) and 0xff).toByte()
                            }
                            pcmLen = outFrames * 2
                        }

                        val oldSize = (writeIndex - readIndex + ringCapacity) % ringCapacity
                        var i = 0
                        loop@ while (i + 1 < pcmLen) {
                            val s = ((pcm8[i].toInt() and 0xff) or (pcm8[i + 1].toInt() shl 8)).toShort()
                            // Block while the ring is full so no samples are dropped. Without a
                            // processor nothing drains the ring, so it is overwritten instead.
                            while (true) {
                                val nextWr = (writeIndex + 1) % ringCapacity
                                // The ring is full when advancing writeIndex would meet readIndex. The
                                // thread sleeps 2 ms and checks again, so the processor's reading sets
                                // the decoding pace.
                                if (nextWr == readIndex && playing.get() && processor != null) {
                                    try {
                                        Thread.sleep(2)
                                    } catch (_: InterruptedException) {
                                        break@loop
                                    }
                                    continue
                                }
                                // A stop during the wait abandons the rest of this buffer.
                                if (!playing.get()) break@loop
                                ringBuffer[writeIndex] = s
                                writeIndex = nextWr
                                break
                            }
                            i += 2
                        }
                        val newSize = (writeIndex - readIndex + ringCapacity) % ringCapacity

                        // Logs only while the position is under 1.5 seconds.
                        if (positionMs.get() < 1500) {
                            Log.d("LanveLixPlugin", "decoded ${raw.size}B src→ ${pcmLen}B mono48; ring $oldSize→$newSize")
                        }

                        // Write to the local AudioTrack.
                        var toWr = 0
                        try {
                            while (toWr < pcmLen && playing.get()) {
                                // In stream mode a write may accept fewer bytes than offered, so the
                                // loop resubmits the remainder. A negative error code or a null track
                                // ends the loop.
                                val wrote = audioTrack?.write(pcm8, toWr, pcmLen - toWr) ?: 0
                                if (wrote < 0) break
                                toWr += wrote
                            }
                        } catch (_: Throwable) {
                        }
                        // The position follows the presentation time of the last decoded buffer, so it
                        // runs ahead of what has been heard by whatever the ring and the track still
                        // hold.
                        positionMs.set((info.presentationTimeUs / 1000L).toInt())
                    } else {
                        codec.releaseOutputBuffer(oi, false)
                    }
                }
            }
        } finally {
            try {
                codec?.stop()
            } catch (_: Throwable) {
            }
            try {
                codec?.release()
            } catch (_: Throwable) {
            }
            extractor.release()
        }
        // On exit the position is set to the duration, even when playback was stopped early.
        positionMs.set(durationMs.get())
    }
}
