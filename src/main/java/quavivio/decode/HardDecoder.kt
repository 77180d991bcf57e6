/*
 * Plays one animation file on two threads. The decode thread reads the file's vapc config, runs a
 * MediaCodec over its video track and posts a render task for each frame to the render thread,
 * then posts teardown there. ended and mediaSource are shared with Player, whose startPlay refuses
 * a new file until teardown sets ended.
 */
package quavivio.decode

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import java.io.File
import java.io.IOException

/**
 * Decodes the animation's video track with MediaExtractor and MediaCodec on the decode thread ([c])
 * and has each frame rendered on the render thread ([b]) by PlayerTask; teardown is PlayerTask 0.
 */
class HardDecoder(@JvmField val o: Player) {
    @JvmField var a: Render? = null
    @JvmField val b = HandlerHolder()
    @JvmField val c = HandlerHolder()
    @JvmField var x: SurfaceTexture? = null
    /**
     * Polled by loop on each pass, so a stop takes effect after the current frame's sleep.
     */
    @Volatile private var stopped = false

    fun start(file: File) {
        // If either thread fails to start, the player is marked ended at once so a later startPlay
        // is accepted.
        if (!CodecUtils.startHandlerThread(b, "anim_render_thread") || !CodecUtils.startHandlerThread(c, "anim_decode_thread")) {
            o.listener?.l(Player.ERROR_THREAD, "Could not start the player threads")
            o.mediaSource = null
            o.ended = true
            return
        }
        // Cleared so a stop left over from an earlier playback does not end this one.
        stopped = false
        c.handler!!.post { decode(file) }
    }

    fun stop() { stopped = true }

    /** Ends the playback: its texture released, the player ended and, when a playback ran, its listener told. */
    fun d() {
        x?.release()
        x = null
        // Read before clearing, so the listener is told only when a playback had a source; a
        // repeated teardown stays silent.
        val hadSource = o.mediaSource != null
        o.mediaSource = null
        o.ended = true
        if (hadSource) o.listener?.d()
    }

    private fun fail(code: Int, message: String) {
        o.listener?.l(code, message)
    }

    private fun decode(file: File) {
        var extractor: MediaExtractor? = null
        var codec: MediaCodec? = null
        var surface: Surface? = null
        try {
            // Each early return below still passes through finally, so teardown still runs.
            val config = try {
                VideoInfo.read(file)
            } catch (e: IOException) {
                return fail(Player.ERROR_FILE, "Can't read ${file.path}: ${e.message}")
            } catch (e: org.json.JSONException) {
                return fail(Player.ERROR_CONFIG, "Bad vapc config in ${file.path}: ${e.message}")
            } ?: return fail(Player.ERROR_CONFIG, "No vapc config in ${file.path}")
            o.config = config
            // A false answer from the listener vetoes playback.
            if (o.listener?.g(config) == false) return
            o.n.config(config)
            a = Render()
            x = try { SurfaceTexture(0) } catch (e: Throwable) { null }
            surface = x?.let { Surface(it) }
            extractor = MediaExtractor().apply { setDataSource(file.path) }
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: return fail(Player.ERROR_DECODE, "No video track in ${file.path}")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, surface, null, 0)
            codec.start()
            o.mediaSource?.ready = true
            o.listener?.o()
            // Config fps comes first, then the track's rate, else 30; fps 25 gives 1000 / 25 = 40
            // ms per frame.
            val fps = if (config.fps > 0) config.fps
                else if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getInteger(MediaFormat.KEY_FRAME_RATE) else 30
            // c is called only when the end of the stream was reached, not when playback was
            // stopped.
            if (loop(extractor, codec, config, 1000L / maxOf(fps, 1))) o.listener?.c()
        } catch (e: Exception) {
            fail(Player.ERROR_DECODE, "Decoding failed: ${e.message}")
        } finally {
            // stop can throw in some codec states; the exception is ignored so the releases below
            // still run.
            try { codec?.stop() } catch (e: Exception) {}
            codec?.release()
            extractor?.release()
            surface?.release()
            // Teardown runs on the render thread after any frame still queued there.
            b.handler?.post(PlayerTask(this, 0)) ?: PlayerTask(this, 0).run()
        }
    }

    /** Feeds samples and renders each decoded frame; true when the end of the stream was reached. */
    private fun loop(extractor: MediaExtractor, codec: MediaCodec, config: VideoInfo, frameMs: Long): Boolean {
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var frame = 0
        while (!stopped) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(10_000)
                if (index >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                    // With no sample left, an empty end-of-stream buffer is queued once and input
                    // stops.
                    if (size < 0) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val out = codec.dequeueOutputBuffer(info, 10_000)
            // Negative results, such as a timeout, are skipped and the codec is polled again.
            if (out < 0) continue
            val end = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            // Only buffers with data are rendered to the surface.
            codec.releaseOutputBuffer(out, info.size > 0)
            if (info.size > 0) {
                o.n.frameIndex = frame
                b.handler?.post(PlayerTask(this, 1))
                o.listener?.b(frame++, config)
                // Sleeping one frame interval paces playback on the decode thread.
                Thread.sleep(frameMs)
            }
            if (end) return true
        }
        return false
    }
}
