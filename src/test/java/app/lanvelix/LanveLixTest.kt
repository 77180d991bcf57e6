/*
 * These tests check the music mixer behind the music-mixer channel. A decode thread reads an audio
 * track, turns it into 48 kHz mono 16-bit samples and writes them into a ring buffer. A
 * LanveLixProcessor on WebRTC's capture post-processing adds ring samples to each microphone frame
 * with volume, ducking gain and 0.9 headroom. The tests read and set mixer fields such as
 * writeIndex, readIndex, playing, paused and muted directly. ShadowMediaExtractor serves each
 * file's track from bytes registered in song(), and the decoder copies input to output, so decoded
 * samples equal the ones given.
 */
package app.lanvelix

import android.media.*
import app.camera.DispatchAdapter
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin
import com.yoolive.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class LanveLixTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine!!
    /**
     * The mixer is reached by unwrapping the DispatchAdapter registered for the channel, which
     * gives the tests access to its fields.
     */
    private val mixer = (engine.dartExecutor.methodHandlers[MainActivity.MUSIC_MIXER_CHANNEL] as DispatchAdapter).owner as LanveLix
    /**
     * capture is the plugin's capture post-processing chain. process() on it runs the attached
     * processors over the buffer passed in.
     */
    private val capture = (engine.plugins.get(FlutterWebRTCPlugin::class.java) as FlutterWebRTCPlugin)
        .audioProcessingController.capturePostProcessing

    @Before
    fun passThroughDecoder() {
        // Runs before each test. CodecConfig(4096, 4096) gives the buffer sizes, and the lambda
        // copies every input byte to the output.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
    }

    private fun call(method: String, args: Map<String, Any?> = emptyMap()) =
        engine.dartExecutor.callFromDart(MainActivity.MUSIC_MIXER_CHANNEL, method, args)

    /** A file whose one audio track holds [samples] as 16-bit PCM; the decoder passes them through. */
    private fun song(rate: Int, channels: Int, samples: ShortArray, durationUs: Long? = null): String {
        // The file holds one byte, because only its path matters: it is the key under which the
        // track is registered.
        val file = File(activity.cacheDir, "song$rate-$channels.raw").apply { writeBytes(byteArrayOf(0)) }
        val format = MediaFormat.createAudioFormat("audio/raw", rate, channels)
        durationUs?.let { format.setLong(MediaFormat.KEY_DURATION, it) }
        // Samples go in as little-endian 16-bit values, two bytes each.
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { bytes.putShort(it) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), format, bytes.array())
        return file.absolutePath
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(5) }
    }

    /**
     * Fills numFrames float frames with the mic value, on a 16-bit scale such as 5000f, then runs
     * the chain on them and returns the same buffer.
     */
    private fun frame(numFrames: Int, mic: Float, numBands: Int = 1): ByteBuffer {
        val buf = ByteBuffer.allocate(numFrames * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until numFrames) buf.putFloat(i * 4, mic)
        capture.process(numBands, numFrames, buf)
        return buf
    }

    @Test
    fun channelPlaysFileIntoCaptureFramesAndStopDetaches() {
        // 4800 samples at 48 kHz last 100 ms, which matches the 100000 µs duration.
        val path = song(48_000, 1, ShortArray(4800) { 1000 }, durationUs = 100_000)
        // musicVolume 0.5 is stored as 16383 on a 32767 scale.
        assertEquals(true, call("start", mapOf("filePath" to path, "musicVolume" to 0.5)).value)
        // Waits until decoding has finished and all 4800 samples are in the ring.
        waitFor { mixer.decodeThread?.isAlive != true && mixer.writeIndex == 4800 }
        assertEquals(100L, call("getDuration").value)
        assertEquals(100L, call("getPosition").value)
        // 1000 at volume 16383/32767, full gain, times the 0.9 headroom.
        assertEquals(1000 * 16383 / 32767f * 0.9f, frame(480, 0f).getFloat(0), 0.01f)

        // Volume 2.0 is clamped to 32767. setMicSilencedForMix sets muted, and pause sets paused.
        call("setMusicVolume", mapOf("volume" to 2.0)); call("setMicSilencedForMix", mapOf("silenced" to true)); call("pause")
        assertEquals(listOf(32767, true, true), listOf(mixer.volume.get(), mixer.muted.get(), mixer.paused.get()))
        call("resume"); assertFalse(mixer.paused.get())

        assertEquals(true, call("stop").value)
        // stop detaches the processor from the capture chain.
        assertNull(mixer.processor)
        mixer.playing.set(true); mixer.writeIndex = 480 // music again, but nothing is attached
        // The 0.25 mic value passes unchanged.
        assertEquals(0.25f, frame(480, 0.25f).getFloat(0))
        // start without filePath answers error code ARG, and fadeOut is not a method of this
        // channel.
        assertEquals("ARG", call("start", mapOf("musicVolume" to 1.0)).errorCode)
        assertTrue(call("fadeOut").notImplemented)
    }

    @Test
    fun otherRatesAndChannelsAreResampledAndAveragedToMono48k() {
        // The stereo pairs (30000, -10000) and (2000, 4000) average to 10000 and 3000. Each mono
        // sample is written twice to reach 48 kHz from 24 kHz.
        val path = song(24_000, 2, shortArrayOf(30000, -10000, 2000, 4000))
        call("start", mapOf("filePath" to path))
        waitFor { mixer.writeIndex == 4 }
        assertEquals(listOf<Short>(10000, 10000, 3000, 3000), mixer.ringBuffer.take(4))
    }

    @Test
    fun fullRingBlocksDecodingUntilStopOnlyWhileAProcessorDrainsIt() {
        // 100000 samples exceed the ring, so decoding fills it up to ringCapacity - 1 and then
        // blocks.
        val song = mapOf("filePath" to song(48_000, 1, ShortArray(100_000) { 7 }))
        call("start", song)
        waitFor { mixer.writeIndex == mixer.ringCapacity - 1 }
        // After the 50 ms pause, writeIndex has not moved while the thread is still alive.
        Thread.sleep(50)
        val thread = mixer.decodeThread!!
        assertTrue(thread.isAlive && mixer.writeIndex == mixer.ringCapacity - 1)
        call("stop")
        // The decode thread has ended by the time stop returns.
        assertFalse(thread.isAlive)
        // With the WebRTC plugin removed, nothing drains the ring, and the decode thread ends by
        // itself instead of blocking.
        engine.plugins.remove(FlutterWebRTCPlugin::class.java)
        call("start", song)
        waitFor { mixer.decodeThread?.isAlive == false }
    }

    @Test
    fun seekIsClampedToTheFileLength() {
        // With nothing playing, seek only stores the target of 90000 ms.
        call("seek", mapOf("positionMs" to 90_000))
        assertEquals(90_000, mixer.seekTarget.get())
        mixer.playing.set(true)
        // Playing is set and a 48 kHz mono 16-bit AudioTrack with a 19200-byte buffer is given,
        // and then decodeFile is called directly on the test thread.
        mixer.audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, 48_000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 19_200, AudioTrack.MODE_STREAM)
        mixer.decodeFile(song(48_000, 1, ShortArray(480) { 1 }, durationUs = 60_000_000))
        // The file lasts 60000000 µs, which is 60000 ms, so the 90000 ms target is clamped to
        // 60000 ms as the log shows.
        assertTrue(ShadowLog.getLogsForTag("LanveLixPlugin").any { it.msg == "seek applied 60000ms" })
    }

    /**
     * Adds a fresh processor and starts playback. It writes samples copies of value at the start
     * of the ring and sets writeIndex just past them. readIndex is left as it is.
     */
    private fun attach(samples: Int, value: Short = 1000): LanveLixProcessor {
        val proc = LanveLixProcessor(mixer)
        capture.addProcessor(proc)
        mixer.playing.set(true)
        mixer.ringBuffer.fill(value, 0, samples)
        mixer.writeIndex = samples
        return proc
    }

    @Test
    fun processorLeavesFramesAloneWhileNothingPlaysOrRingIsEmpty() {
        capture.addProcessor(LanveLixProcessor(mixer))
        assertEquals(0.5f, frame(480, 0.5f).getFloat(0)) // not playing
        mixer.playing.set(true)
        assertEquals(0.5f, frame(480, 0.5f).getFloat(0)) // empty ring
        mixer.paused.set(true)
        assertEquals(0.5f, frame(480, 0.5f).getFloat(0)) // paused, mic live
        mixer.muted.set(true)
        // getFloat(4) reads the second frame.
        assertEquals(0f, frame(480, 0.5f).getFloat(4)) // paused and muted: silence
    }

    @Test
    fun loudMicDucksMusicWithSmoothedGain() {
        val proc = attach(2000)
        // A mic level of 5000 lies above the upper threshold, which gives the 0.30 target.
        val out = frame(480, 5000f).getFloat(0)
        assertEquals(0.93, proc.gain, 1e-9) // a tenth of the way from 1.0 to 0.30
        // The music scale is (32767 * gain).toInt() / 32767. That is multiplied by the sample 1000
        // and 0.9, then added to the mic 5000.
        assertEquals(5000f + 1000 * ((32767 * 0.93).toInt() / 32767f) * 0.9f, out, 0.01f)
        frame(480, 2850f) // between thresholds: target 1 - (1650/3300)*0.7 = 0.65
        // Smoothing keeps 0.9 of the old gain and adds 0.1 of the target. The 1650 / 3300 in the
        // target puts the thresholds at 1200 and 4500.
        assertEquals(0.9 * 0.93 + 0.1 * 0.65, proc.gain, 1e-9)
        assertEquals(32767f, frame(480, 32700f).getFloat(0)) // the sum is clamped
        mixer.muted.set(true) // a silenced mic sends only the music
        val music = frame(480, 9000f).getFloat(0)
        // Only the music term is left, scaled by the current smoothed gain.
        assertEquals(1000 * ((32767 * proc.gain).toInt() / 32767f) * 0.9f, music, 0.01f)
    }

    @Test
    fun rateComesFromFrameCountElseFromInitialize() {
        attach(4000)
        frame(160, 0f) // 16 kHz: 160 frames take 480 ring samples
        // Each frame takes 48000 / rate ring samples, which is 3 at 16 kHz, so 160 frames move
        // readIndex to 480. The rate 16000 comes from 160 * 100.
        assertEquals(480, mixer.readIndex)
        capture.initialize(32_000, 1)
        frame(50, 0f) // 50*100 is out of range, so the 32 kHz rate from initialize gives 75
        // At 32 kHz each frame takes 1.5 samples, so 50 * 1.5 = 75 and readIndex goes from 480 to
        // 555.
        assertEquals(555, mixer.readIndex)
    }
}
