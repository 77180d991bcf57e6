/*
 * Drives MultiTypeHandler through its many constructors, each of which wraps a different target,
 * and checks the behaviour each wrapped type gets. The areas covered are subtitle lookups, audio
 * track sinks, menu panel handling, latches and futures completed by callbacks, and recording
 * finalization. They also include logging by level, JPEG length trimming, session and bundle
 * logging, audio attribute usage and building a performance metric from a trace. Each test builds
 * its own handler.
 */
package handlers

import android.media.*
import android.util.Log
import android.view.View
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import com.google.firebase.perf.metrics.Trace
import java.io.IOException
import java.util.concurrent.CountDownLatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.*
import tech.sud.logger.LogUtils
import org.webrtc.*
import org.webrtc.AudioTrack

@RunWith(RobolectricTestRunner::class)
class MultiTypeHandlerTest {
    private val io: Throwable = IOException("io")

    @Test
    fun singleCueSubtitleAnswersByTime() {
        val cues = listOf("cue")
        val subtitle = MultiTypeHandler(cues, 3)
        // With a single cue, a(-1) gives 0 and a(0) gives -1, and e(0) gives 0 while e(1) throws.
        // k(0) returns the very list passed in, k(-1) is empty, and n() counts one.
        assertEquals(0, subtitle.a(-1))
        assertEquals(-1, subtitle.a(0))
        assertEquals(0L, subtitle.e(0))
        assertThrows(IllegalArgumentException::class.java) { subtitle.e(1) }
        assertSame(cues, subtitle.k(0))
        assertTrue(subtitle.k(-1).isEmpty())
        assertEquals(1, subtitle.n())
    }

    @Test
    fun trackSinksIdAndFreshData() {
        val track = AudioTrack("mic")
        val handler = MultiTypeHandler(track, 0)
        val sink = object : AudioTrackSink {}
        // j adds the sink to the wrapped track and f removes it again. id() reads the track's id
        // and gives an empty string when the track is null.
        handler.j(sink)
        assertEquals(setOf(sink), track.sinks)
        handler.f(sink)
        assertTrue(track.sinks.isEmpty())
        assertEquals("mic", handler.id())
        assertEquals("", MultiTypeHandler(null, 0).id())
        // The lambda form's h ignores the incoming N1.b and returns whatever the lambda produces.
        assertEquals("fresh", MultiTypeHandler { _: N1.b? -> "fresh" }.h(N1.b("corrupt")))
    }

    @Test
    fun menuModeChangeClosesOrOpensThePanel() {
        val calls = mutableListOf<String>()
        var prepare = true
        val callback = object : q0.H.WindowCallback {
            override fun onPanelClosed(featureId: Int, menu: u0.l_2?) { calls.add("closed$featureId") }
            override fun onPreparePanel(featureId: Int, view: View?, menu: u0.l_2?) = prepare.also { calls.add("prepare$featureId") }
            override fun onMenuOpened(featureId: Int, menu: u0.l_2?) = calls.add("opened$featureId")
        }
        val toolbar = q0.H.Toolbar()
        val handler = MultiTypeHandler(q0.H(q0.H.Wrapper(toolbar), callback), 0)
        // On the first call the callback prepares panel 0 and answers true, so panel 108 is
        // opened. On the second call preparing answers false, so nothing opens. On the third call
        // the toolbar's overflow is showing, so panel 108 is closed without a prepare.
        handler.i(null)
        prepare = false
        handler.i(null)
        toolbar.overflowShowing = true
        handler.i(null)
        assertEquals(listOf("prepare0", "opened108", "prepare0", "closed108"), calls)
        assertFalse(handler.m(null, null))
    }

    @Test
    fun latchIsReleasedOnSuccessFailureAndCancel() {
        listOf<(MultiTypeHandler) -> Unit>({ it.onSuccess(1) }, { it.onFailure(Exception()) }, { it.onCanceled() }).forEach {
            // Each of onSuccess, onFailure and onCanceled brings the latch of the handler built
            // with 21 down to zero.
            assertEquals(0L, (MultiTypeHandler(21).also(it).target as CountDownLatch).count)
        }
    }

    @Test
    fun nativeLogsGoToTheFileAndByLevelToTheConsole() {
        val handler = MultiTypeHandler(0)
        LogUtils.lines.clear()
        t.d_2.m = false
        // While t.d_2.m is off, level 5 stays off the console and level 6 prints as ERROR. While
        // it is on, onLog level 4 prints as INFO and a level-3 Java log with a throwable prints as
        // WARN. All four lines reach LogUtils either way.
        handler.onJavaLog(5, "quiet", "w")
        handler.onJavaLog(6, "loud", "e")
        t.d_2.m = true
        handler.onLog(1, 4, "info", "src", "i")
        handler.onJavaLog(3, "debug", "d", IOException("io"))
        t.d_2.m = false
        assertEquals(4, LogUtils.lines.size)
        val printed = ShadowLog.getLogs().filter { it.tag in setOf("quiet", "loud", "info", "debug") }.map { it.type to it.tag }
        assertEquals(listOf(Log.ERROR to "loud", Log.INFO to "info", Log.WARN to "debug"), printed)
    }

    @Test
    fun completerTakesTheResultOrTheFailure() {
        val done = t1.i_2<Any?>()
        MultiTypeHandler(done, 5).onSuccess("v")
        assertEquals("v", done.future.get())
        val failed = t1.i_2<Any?>()
        MultiTypeHandler(failed, 5).onFailure(io)
        assertTrue(failed.future.isDone)
        val adapter = T0.d_2()
        val chain = MultiTypeHandler(adapter, 1)
        // s stores the future in the adapter's b field and names the chain after the adapter. A
        // future that already failed makes s throw.
        assertEquals("FutureChain[$adapter]", chain.s(done))
        assertSame(done, adapter.b)
        assertThrows(IllegalStateException::class.java) { chain.s(failed) }
    }

    @Test
    fun encodingsEndFinalizeTheRecordingByOutcome() {
        val recorder = f1.H().apply { U = 4; r = Any() }
        val handler = MultiTypeHandler(recorder, 20)
        // Each outcome finalizes with its own code: success gives 4, a failure with D unset gives
        // 8, and a failure with D set gives 6. A fourth call, made without setting r again,
        // throws.
        handler.onSuccess(null)
        recorder.r = Any()
        handler.onFailure(io)
        recorder.r = Any()
        recorder.D = IOException()
        handler.onFailure(io)
        assertEquals(listOf(4, 8, 6), recorder.finalized)
        assertThrows(IllegalStateException::class.java) { handler.onFailure(io) }
    }

    @Test
    fun otherFailuresReportCodecErrorsWithCodeOne() {
        val errors = m1.w_2()
        val handler = MultiTypeHandler(Q.j_2(errors), 9)
        handler.onFailure(io)
        // CodecException's constructor is not public, so it is opened by reflection.
        val codecError = MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(1, 1, "codec")
        handler.onFailure(codecError as Throwable)
        // An IOException reports code 0 and a CodecException reports code 1.
        assertEquals(listOf(0, 1), errors.errors.map { it.first })
    }

    @Test
    fun finishSessionOnlyWithFading() {
        // Only the fading call, for session 4, is recorded.
        val handler = MultiTypeHandler(19).apply { finishSession(3, false); finishSession(4, true) }
        assertEquals(setOf(4), (handler.target as C0.L0_2).finished)
    }

    @Test
    fun jpegLengthEndsAtTheEndMarkerOnQuirkDevices() {
        // SOI, an APP0 segment of length 4, SOS, two data bytes, EOI, then two padding bytes.
        val jpeg = byteArrayOf(-1, -40, -1, -32, 0, 4, 9, 9, -1, -38, 0, 2, 7, 7, -1, -39, 0, 0)
        val handler = MultiTypeHandler(LargeJpegImageQuirk(), 0)
        // Before the brand and model are set the quirk does not apply, so all 18 bytes count. On
        // the matching device the length ends after the EOI marker at offsets 14 and 15, giving
        // 16. A copy cut to 15 bytes has no EOI and keeps its 15, and a null quirk also gives the
        // array size.
        assertEquals(jpeg.size, handler.getJpegLength(jpeg))
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("sm-a520f")
        assertEquals(16, handler.getJpegLength(jpeg))
        assertEquals(15, handler.getJpegLength(jpeg.copyOf(15)))
        assertEquals(jpeg.size, MultiTypeHandler(null, 0).getJpegLength(jpeg))
    }

    @Test
    fun sessionEventIsSentAsJson() {
        val factory = K4.p_2()
        val event = k6.J_2("s1", 1, 5L)
        // The event goes through the factory the provider returns, named
        // FIREBASE_APPQUALITY_SESSION with json encoding, and carries the same event object as its
        // payload.
        MultiTypeHandler(I5.a_2 { factory }).logSession(event)
        val sent = factory.sent.single()
        assertEquals("FIREBASE_APPQUALITY_SESSION:json", "${sent.name}:${sent.encoding.name}")
        assertSame(event, sent.event.payload)
    }

    @Test
    fun usageSixteenIsBuiltAsTwelve() {
        val attributes = MultiTypeHandler(13).usage(16).buildAudioAttributes().getAudioAttributes()!!
        // Usage 16 comes out as USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, which is 12, in the built
        // attributes.
        assertEquals(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, attributes.usage)
    }

    @Test
    fun bundlesAreLoggedOnlyWithAutoLogging() {
        val handler = MultiTypeHandler(RuntimeEnvironment.getApplication())
        handler.logBundle(null, "shown")
        // With autoLog.b false the bundle is dropped; the flag is set back to true afterwards so
        // later tests still log.
        c4.J_2.autoLog.b = false
        handler.logBundle(null, "hidden")
        c4.J_2.autoLog.b = true
        assertEquals(listOf("shown"), (handler.target as d4.l_2).logged.map { it.first })
    }

    @Test
    fun metricCarriesCountersSubtracesAttributesAndSessions() {
        val trace = Trace("load").apply {
            // The end timer lies 7000 ns past p's, so durationUs is 7000 / 1000 = 7.
            v = Trace.Timer(p.a + 9, p.nanos + 7000)
            e["hits"] = Trace.Counter("hits").apply { b.set(3) }
            i.add(Trace("child"))
            putAttribute("k", "v")
            g.addAll(listOf(Z5.a_2("plain", false), null, Z5.a_2("verbose", true)))
        }
        val metric = MultiTypeHandler(trace, 8).buildMetric()
        assertEquals("load", metric.name)
        assertEquals(7L, metric.durationUs)
        assertEquals(3L, metric.counters["hits"])
        assertEquals("child", metric.subtraces.single().name)
        assertEquals("v", metric.customAttributes["k"])
        // Sessions come out with the verbose one first and the plain one after, and the null entry
        // is dropped. A trace with no sessions yields an empty list.
        assertEquals(listOf("verbose", "plain"), metric.perfSessions)
        assertTrue(MultiTypeHandler(Trace("empty"), 8).buildMetric().perfSessions.isEmpty())
    }
}
