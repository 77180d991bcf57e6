/*
 * Mixes decoded music from the LanveLix ring buffer into each capture frame that WebRTC passes
 * to process(), and ducks the music when the mic is loud. initialize() and reset() store a
 * fallback sample rate. process() consumes the mixer's shared ringBuffer, readIndex and writeIndex
 * while the decode thread fills them. Each call works out the frame rate and pulls the matching
 * number of 48 kHz samples, then measures mic RMS and smooths a duck gain. It sets the local
 * AudioTrack volume and writes the mixed floats back into the same buffer, with the mixer's
 * playing, paused and muted flags deciding which steps run.
 */
package app.lanvelix

import android.util.Log
import app.task.DebugLog
import com.cloudwebrtc.webrtc.audio.AudioProcessingAdapter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

/**
 * ExternalAudioFrameProcessing that mixes our decoded music
 * samples into the outgoing WebRTC mic frame IN PLACE.
 */
class LanveLixProcessor(
    val mixer: LanveLix,
) : AudioProcessingAdapter.ExternalAudioFrameProcessing {
    // Number of process() calls so far.
    @Volatile
    var callCount = 0

    // Rate reported by initialize()/reset(); used when the frame count gives no usable rate.
    @Volatile
    var sampleRate = 48000

    /** Smoothed duck gain, 0..1. */
    var gain: Double = 1.0

    override fun initialize(sampleRate: Int, channels: Int) {
        this.sampleRate = sampleRate
        Log.d("LanveLixPlugin", "processor initialize: rate=$sampleRate ch=$channels")
    }

    override fun reset(newRate: Int) {
        sampleRate = newRate
        DebugLog.logValue(newRate, "processor reset: rate=", "LanveLixPlugin")
    }

    override fun process(
        numBands: Int,
        numFrames: Int,
        buffer: ByteBuffer,
    ) {
        callCount++
        val ch = (buffer.capacity() / (numFrames * 2)).coerceAtLeast(1).coerceAtMost(2)
        // Frames are taken to be 10 ms long, so numFrames*100 gives the rate: 480 frames gives
        // 48000 and 160 gives 16000. A product outside 7000..50000 falls back to the stored
        // sampleRate.
        val rate = if (numFrames * 100 in 7000..50000) numFrames * 100 else sampleRate
        if (callCount <= 3 || callCount % 50 == 0) {
            // Adding ringCapacity before the modulo keeps the count non-negative after writeIndex
            // wraps: write 10 and read 95990 give (10-95990+96000)%96000 = 20.
            val pending = (mixer.writeIndex - mixer.readIndex + mixer.ringCapacity) % mixer.ringCapacity
            Log.d(
                "LanveLixPlugin",
                "process #$callCount: bands=$numBands frames=$numFrames bufCap=${buffer.capacity()} ch=$ch rate=$rate ringSize=$pending",
            )
        }
        // Periodic heartbeat log.
        if (callCount % 1000 == 0) {
            DebugLog.logValue(callCount, "process heartbeat #", "LanveLixPlugin")
        }
        // With nothing playing, the frame passes through untouched.
        if (!mixer.playing.get()) {
            if (callCount % 100 == 0) {
                Log.d("LanveLixPlugin", "process #$callCount: early-return isPlaying=${mixer.playing.get()} isPaused=${mixer.paused.get()}")
            }
            return
        }

        val bb = buffer
        if (mixer.paused.get()) {
            // Paused: silence the outgoing frame only when the mic is muted.
            if (mixer.muted.get()) {
                // Each frame is handled as one 4-byte little-endian float, so this is a mono
                // layout. The capacity check stops before any write past the buffer end.
                val bbLe = bb.order(ByteOrder.LITTLE_ENDIAN)
                for (i in 0 until numFrames) {
                    val base = i * 4
                    if (base + 4 > bbLe.capacity()) break
                    bbLe.putFloat(base, 0f)
                }
            }
            return
        }

        // Counts the ring samples that cover this frame, since the ring is always 48 kHz: 160
        // frames at 16000 Hz need 160*48000/16000 = 480 samples.
        val needed = if (rate == 48000) numFrames else (numFrames.toLong() * 48000 / rate).toInt()
        if (needed <= 0) return

        val music = ShortArray(needed)
        var got = 0
        for (i in 0 until needed) {
            // Equal indices mean the ring is empty, so got can be smaller than needed when
            // decoding lags behind.
            if (mixer.readIndex == mixer.writeIndex) break
            music[i] = mixer.ringBuffer[mixer.readIndex]
            mixer.readIndex = (mixer.readIndex + 1) % mixer.ringCapacity
            got++
        }

        if (callCount <= 3 || callCount % 100 == 0) {
            Log.d("LanveLixPlugin", "process #$callCount: needed=$needed got=$got rate=$rate float-mono")
        }
        if (got <= 0) return

        // Mic RMS decides ducking.
        var sumSq = 0.0
        val muted = mixer.muted.get()
        if (!muted) {
            val bbLe = bb.order(ByteOrder.LITTLE_ENDIAN)
            val cap = bbLe.capacity()
            for (i in 0 until numFrames) {
                val base = i * 4
                if (base + 4 > cap) break
                val s = bbLe.getFloat(base).toDouble()
                sumSq += s * s
            }
            // From here sumSq holds the RMS. When muted it stays 0, which selects the full-gain
            // branch below.
            val rms = sqrt(sumSq / numFrames.coerceAtLeast(1))
            sumSq = rms
        }
        val rms = sumSq
        // RMS in float amplitude scale (±32767). Above 1200 the music is
        // ducked, down to 30% above 4500.
        val target =
            when {
                // Between the two thresholds the gain falls linearly: an rms of 2850 gives 1 -
                // (1650/3300)*0.7 = 0.65.
                rms > 4500.0 -> 0.30
                rms < 1200.0 -> 1.0
                else -> 1.0 - ((rms - 1200.0) / 3300.0) * 0.7
            }
        // Exponential smoothing of the duck gain.
        val attack = 0.10
        // With attack 0.10, each call moves the gain a tenth of the way to target: going from 1.0
        // toward 0.30, it reaches 0.93 after one call.
        gain = (1 - attack) * gain + attack * target

        // Apply the ducked volume to the local playback track.
        try {
            val track = mixer.audioTrack
            if (track != null) {
                // volume uses a 0..32767 scale, so dividing maps it onto the 0..1 AudioTrack
                // volume: 32767 with gain 0.65 gives 0.65.
                val unity = (mixer.volume.get() / 32767.0) * gain
                track.setVolume(unity.toFloat().coerceIn(0f, 1f))
            }
        } catch (_: Throwable) {
        }

        val vol = (mixer.volume.get() * gain).toInt().coerceIn(0, 32767)

        // Mix the music into the frame in place.
        val bbF = bb.order(ByteOrder.LITTLE_ENDIAN)
        val scale = vol / 32767f
        for (i in 0 until numFrames) {
            // Each output frame takes the 48 kHz sample at the nearest lower index: at 16000 Hz,
            // frame 5 reads sample 15. The coerce on the next line repeats the last sample when
            // got falls short.
            val src = if (rate == 48000) i else (i.toLong() * 48000 / rate).toInt()
            val musicSample = music[src.coerceIn(0, got - 1)] * scale * 0.9f
            val base = i * 4
            if (base + 4 > bbF.capacity()) break
            // When muted, send only the music; otherwise add it onto the mic signal.
            val mainMix = if (muted) 0f else bbF.getFloat(base)
            val summed = mainMix + musicSample
            // The sum is clamped to the 16-bit range because this code treats frame samples as
            // scaled to ±32767.
            bbF.putFloat(base, if (summed > Short.MAX_VALUE) Short.MAX_VALUE.toFloat() else if (summed < Short.MIN_VALUE) Short.MIN_VALUE.toFloat() else summed)
        }
    }
}
