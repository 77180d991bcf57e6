/*
 * Acts as one callback object for many unrelated listener interfaces: the constructor picks an
 * integer type and stores the object the callbacks work on in target. Each callback casts target
 * to the class it expects, such as VapView, AudioTrack, CountDownLatch or AudioAttributes.Builder,
 * so the handler must be built with the matching constructor before that callback runs. Among the
 * callbacks, only onSuccess and onFailure(Throwable) branch on type; the rest rely on the cast
 * alone. Video callbacks post work to the main thread, log callbacks write to a file and
 * conditionally forward, and buildMetric turns a Trace into a nested metric by recursion.
 */
package handlers

import C0.L0_2
import N1.c_2
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.v1.TraceMetric
import d8.f
import g3.d_2
import h2.k_2
import h8.A0_2
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import k6.J_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.AudioTrack
import org.webrtc.AudioTrackSink
import q0.H
import t1.i_2
import t1.j_2
import tech.sud.gip.asr.base.utils.ByteArrayBlockingQueue
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils
import tech.sud.runtime.launcherInterface.ISudNativeLogListener
import u0.l_2
import quavivio.decode.VideoInfo
import vap.VapView
import vap.onVideoCompleteAction
import vap.videoConfigReadyAction
import vap.videoDestroyAction
import vap.videoRenderAction
import vap.videoStartAction

/**
 * Shared handler whose behaviour depends on [type]; [target] holds the object it works on.
 */
class MultiTypeHandler : c_2<Any?>, j_2, T0.c_2<Any?>, v7.a_2, ISudNativeLogListener,
    f, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, d_2<Any?>, p8.a_2,
    u0.j_2 {

    /**
     * Chooses the setup in the type-only constructor and the branch taken in onSuccess and
     * onFailure(Throwable); the other callbacks do not read it.
     */
    @JvmField
    var type: Int = 0

    /**
     * Object the callbacks act on; each method casts it to the class it needs, so a mismatched
     * target throws ClassCastException on the first such call.
     */
    @JvmField
    var target: Any? = null

    constructor(type: Int, dummy: Boolean) {
        this.type = type
    }

    /**
     * Stores the function that h later invokes.
     */
    constructor(produceNewData: (N1.b?) -> Any?) {
        this.type = 0
        this.target = produceNewData
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    constructor(type: Int) {
        this.type = type
        // Type alone decides what target holds: 13 gives the builder used by setUsage and
        // buildAudioAttributes, 19 the store used by finishSession, and 21 a one-count latch
        // released by onSuccess, onFailure or onCanceled.
        when (type) {
            11 -> {
                target = ByteArrayBlockingQueue(320000)
            }
            13 -> {
                target = AudioAttributes.Builder()
            }
            19 -> {
                target = L0_2()
            }
            21 -> {
                target = CountDownLatch(1)
            }
            else -> {
                // Any other type stores a value looked up with the LargeJpegImageQuirk class;
                // getJpegLength scans only when that value is non-null.
                target = W0.a_2.a.g(LargeJpegImageQuirk::class.java)
            }
        }
    }

    constructor(loggerImpl: d4.l_2) : this(loggerImpl, 17)

    constructor(context: Context?) : this(d4.l_2(context, null))

    constructor(uuid: UUID?, attribute: Int, bytes: ByteArray?) {
        this.type = 16
        target = uuid
    }

    constructor(transportFactoryProvider: I5.a_2<*>) {
        this.type = 23
        target = transportFactoryProvider
    }

    constructor(editText: EditText?) {
        this.type = 6
        target = Q.k_2(editText)
    }

    constructor(initialValue: Boolean) {
        this.type = 2
        target = AtomicBoolean(initialValue)
    }

    /**
     * state is ignored; only the Function3 is stored.
     */
    constructor(state: A0_2?, function: Function3<*, *, *, *>?) {
        this.type = 27
        this.target = function
    }

    /**
     * Returns 0 for any negative time and -1 otherwise, e.g. a(-5) is 0 and a(0) is -1.
     */
    override fun a(timeUs: Long): Int {
        if (timeUs < 0L) {
            return 0
        }
        return -1
    }

    /**
     * Like c, d, g and o, this casts target to VapView inside the coroutine, so a wrong target
     * fails on the main thread rather than in the caller.
     */
    override fun b(frameIndex: Int, config: VideoInfo?) {
        // Listener callbacks are forwarded on the main thread
        GlobalScope.launch(Dispatchers.Main) { videoRenderAction(config, frameIndex, target as VapView) }
    }

    override fun c() {
        GlobalScope.launch(Dispatchers.Main) { onVideoCompleteAction(target as VapView) }
    }

    override fun d() {
        GlobalScope.launch(Dispatchers.Main) { videoDestroyAction(target as VapView) }
    }

    /**
     * Passes whether index is 0 to k_2.c and returns 0 for every index.
     */
    override fun e(index: Int): Long {
        k_2.c(index == 0)
        return 0L
    }

    override fun f(sink: AudioTrackSink) {
        (target as AudioTrack).removeSink(sink)
    }

    /**
     * Returns true at once, before the posted action has run.
     */
    override fun g(config: VideoInfo): Boolean {
        GlobalScope.launch(Dispatchers.Main) { videoConfigReadyAction(config, target as VapView) }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun h(exception: N1.b?): Any? {
        return (target as (N1.b?) -> Any?).invoke(exception)
    }

    override fun i(menu: l_2?) {
        // When actionBar.e.a.o() is true the panel is reported closed and nothing opens; otherwise
        // onMenuOpened runs only if onPreparePanel accepts the menu.
        val actionBar = target as H
        val closed = actionBar.e.a.o()
        val callback = actionBar.f_2
        if (closed) {
            callback.onPanelClosed(108, menu)
            return
        }
        if (callback.onPreparePanel(0, null, menu)) {
            callback.onMenuOpened(108, menu)
        }
    }

    /**
     * A null target yields an empty id instead of throwing.
     */
    override fun id(): String {
        return (target as AudioTrack?)?.id() ?: ""
    }

    override fun j(sink: AudioTrackSink?) {
        (target as AudioTrack).addSink(sink)
    }

    /**
     * Non-negative times, including 0, get the whole stored list; negative times get an empty
     * list.
     */
    override fun k(timeUs: Long): List<*> {
        return if (timeUs >= 0L) {
            target as List<*>
        } else Collections.EMPTY_LIST
    }

    override fun l(errorType: Int, errorMsg: String?) {
        val view = target as VapView
        val result = view.pendingResult
        // The pending result is answered once and then cleared, so a later error only sends the
        // onFailed event; e.g. errorType 3 gives code "3" and details "3: VIDEO_PLAYBACK_ERROR".
        if (result != null) {
            result.error(errorType.toString(), errorMsg, "$errorType: VIDEO_PLAYBACK_ERROR")
            view.pendingResult = null
        }
        val arguments = mapOf(
            "errorCode" to errorType,
            "errorMsg" to errorMsg,
            "errorType" to "VIDEO_PLAYBACK_ERROR"
        )
        view.channel.invokeMethod("onFailed", arguments)
    }

    override fun m(menu: l_2?, item: MenuItem?): Boolean {
        return false
    }

    override fun n(): Int {
        return 1
    }

    override fun o() {
        GlobalScope.launch(Dispatchers.Main) { videoStartAction(target as VapView) }
    }

    /**
     * Cancellation and failure also count the latch down, so a thread waiting on it is released
     * whatever the outcome.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Every message is written to the file log first; when t.d_2.m is true it is also forwarded by
     * level, with levels other than 4, 5 and 6 sent as warnings, and when false only level 6 is
     * forwarded, so a level 4 message then reaches only the file.
     */
    override fun onJavaLog(level: Int, tag: String?, message: String?) {
        LogUtils.file(level, tag, message)
        if (t.d_2.m) {
            when (level) {
                4 -> SudLogger.i(tag, message)
                5 -> SudLogger.w(tag, message)
                6 -> SudLogger.e(tag, message)
                else -> SudLogger.w(tag, message)
            }
            return
        }
        if (level == 6) {
            SudLogger.e(tag, message)
        }
    }

    override fun onLog(code: Int, level: Int, tag: String?, source: String?, message: String?) {
        // E.g. code 7, source "js" and message "boot" give "7:js:boot".
        val text = "$code:$source:$message"
        LogUtils.file(level, tag, text)
        if (t.d_2.m) {
            when (level) {
                4 -> SudLogger.i(tag, text)
                5 -> SudLogger.w(tag, text)
                6 -> SudLogger.e(tag, text)
                else -> SudLogger.w(tag, text)
            }
            return
        }
        if (level == 6) {
            SudLogger.e(tag, text)
        }
    }

    override fun onJavaLog(level: Int, tag: String?, message: String?, throwable: Throwable?) {
        // The throwable's error info is appended after a colon, then the same routing as the other
        // log methods applies.
        val text = message + ":" + LogUtils.getErrorInfo(throwable)
        LogUtils.file(level, tag, text)
        if (t.d_2.m) {
            when (level) {
                4 -> SudLogger.i(tag, text)
                5 -> SudLogger.w(tag, text)
                6 -> SudLogger.e(tag, text)
                else -> SudLogger.w(tag, text)
            }
            return
        }
        if (level == 6) {
            SudLogger.e(tag, text)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        // Types without a branch here, such as 2 or 13, ignore the result.
        when (type) {
            5 -> {
                val completer = target as i_2<Any?>
                try {
                    // If handing the result to the completer throws, the error goes to its c
                    // instead of escaping the listener.
                    completer.b(result)
                } catch (e: Throwable) {
                    completer.c(e)
                }
            }
            20 -> {
                g4.i_2.p("Recorder", "Encodings end successfully.")
                val recorder = target as f1.H
                recorder.i(recorder.U)
            }
            21 -> {
                (target as CountDownLatch).countDown()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(throwable: Throwable) {
        // Every type other than 5 and 20 falls to the last branch, which requires target to be a
        // Q.j_2.
        when (type) {
            5 -> {
                (target as i_2<Any?>).c(throwable)
            }
            20 -> {
                val recorder = target as f1.H
                f4.d_2.o("In-progress recording shouldn't be null", recorder.r != null)
                g4.i_2.p("Recorder", "Encodings end with error: $throwable")
                recorder.i(if (recorder.D == null) 8 else 6)
            }
            else -> {
                val callback = target as Q.j_2
                // A MediaCodec.CodecException is reported with code 1 and any other throwable with
                // 0, each with its message and the throwable itself.
                if (throwable is MediaCodec.CodecException) {
                    (callback.b as m1.w_2).b(1, throwable.message, throwable)
                } else {
                    (callback.b as m1.w_2).b(0, throwable.message, throwable)
                }
            }
        }
    }

    /**
     * With fading off the call does nothing and sessionId is not used.
     */
    fun finishSession(sessionId: Int, enableMusicFading: Boolean) {
        val store = target as L0_2
        if (enableMusicFading) {
            store.a(sessionId)
        }
    }

    override fun s(completer: i_2<Any?>?): Any {
        val adapter = target as T0.d_2
        // Checks through f4.d_2.o that no completer is stored yet, then stores this one; the
        // returned string wraps the adapter's text in FutureChain[...].
        f4.d_2.o("The result can only set once!", adapter.b == null)
        adapter.b = completer
        return "FutureChain[$adapter]"
    }

    /**
     * Returns the length of the JPEG data up to its end-of-image marker when the quirk applies,
     * otherwise the full array length.
     */
    fun getJpegLength(bytes: ByteArray): Int {
        // The scan runs only when target is non-null and at least one holds: the brand and
        // upper-cased model match the listed devices, the quirk class's e() is true, or the array
        // exceeds 10000000 bytes; otherwise the full length is returned.
        if (target as LargeJpegImageQuirk? != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US))
                    || LargeJpegImageQuirk.e()
                    || bytes.size > 10000000)
        ) {
            // Scanning starts at 2, just past the two-byte start-of-image marker.
            var offset = 2
            var jpegLength = -1
            while (true) {
                // At least four bytes, marker pair plus length, must remain, and the segment must
                // start with 0xFF; otherwise jpegLength becomes -1 and the full array length is
                // returned.
                if (offset + 4 <= bytes.size) {
                    val marker = bytes[offset]
                    if (marker == (-1).toByte()) {
                        var scan = offset + 2
                        // The big-endian length counts its own two bytes but not the marker, hence
                        // the extra 2 when skipping; e.g. bytes 0x00 0x10 give 16.
                        val segmentLength =
                            (bytes[scan].toInt() and 0xff) shl 8 or (bytes[offset + 3].toInt() and 0xff)
                        // Start-of-scan segment: look for the end-of-image marker
                        if (marker == (-1).toByte() && bytes[offset + 1] == (-38).toByte()) {
                            while (true) {
                                // jpegLength is the index just past the two candidate bytes; e.g.
                                // an end marker at indices 10 and 11 returns 12, while reaching
                                // the array end without one gives -1.
                                jpegLength = scan + 2
                                if (jpegLength > bytes.size) {
                                    jpegLength = -1
                                    break
                                }
                                if (bytes[scan] == (-1).toByte() && bytes[scan + 1] == (-39).toByte()) {
                                    break
                                }
                                scan++
                            }
                            break
                        }
                        // E.g. a segment at offset 2 with length 16 moves the scan to offset 20.
                        offset += segmentLength + 2
                        continue
                    }
                }
                jpegLength = -1
                break
            }
            if (jpegLength != -1) {
                return jpegLength
            }
            return bytes.size
        }
        return bytes.size
    }

    fun logSession(sessionEvent: J_2) {
        // The transport is fetched from the provider on each call rather than kept.
        val transport = (target as I5.a_2<*>).get() as H4.g_2
        (transport as K4.p_2)
            .a(
                "FIREBASE_APPQUALITY_SESSION",
                H4.c_2("json"),
                Q4.j_2(this, 29)
            )
            .a(H4.a_2(sessionEvent, H4.e_2.DEFAULT, null))
    }

    fun logBundle(bundle: Bundle?, event: String?) {
        // The bundle is dropped unless c4.J_2.c() returns true.
        if (c4.J_2.c()) {
            (target as d4.l_2).g(bundle, event)
        }
    }

    fun setUsage(n: Int): MultiTypeHandler {
        // Usage 16 is passed on as usage 12
        val usageAttribute = if (n == AudioAttributes.USAGE_ASSISTANT) AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE else n
        (target as AudioAttributes.Builder).setUsage(usageAttribute)
        // Returning this lets usage and setUsage calls be chained before buildAudioAttributes.
        return this
    }

    fun usage(n: Int): MultiTypeHandler {
        return setUsage(n)
    }

    fun buildAudioAttributes(): AudioAttributesImpl {
        // Each call builds from the builder's current state, so later setUsage calls affect only
        // attributes built afterwards.
        return AudioAttributesImplApi21((target as AudioAttributes.Builder).build())
    }

    fun buildMetric(): TraceMetric {
        // Fills the builder from the trace's fields, adding one entry per counter with its current
        // count and one nested metric per subtrace.
        val builder = TraceMetric.newBuilder()
        val trace = target as Trace
        builder.m(trace.d)
        builder.k(trace.p.a)
        builder.l(trace.p.c(trace.v))
        for (counter in trace.e.values) {
            builder.i(counter.b.get(), counter.a)
        }
        val subtraces = trace.i
        if (!subtraces.isEmpty()) {
            for (subtrace in subtraces) {
                // Each subtrace is wrapped in a new type-8 handler and converted recursively, so
                // the metric nesting follows the trace tree.
                builder.e(MultiTypeHandler(subtrace, 8).buildMetric())
            }
        }
        builder.h(trace.getAttributes())
        val sessions: List<Z5.a_2>
        // Sessions are copied under the lock on trace.g, skipping nulls, so the iteration does not
        // interleave with code holding the same lock; the copy is read-only.
        synchronized(trace.g) {
            val copied = ArrayList<Z5.a_2>()
            for (perfSession in trace.g) {
                if (perfSession != null) {
                    copied.add(perfSession)
                }
            }
            sessions = Collections.unmodifiableList(copied)
        }
        val perfSessions = Z5.a_2.b(sessions)
        // When Z5.a_2.b returns null, no sessions are attached.
        if (perfSessions != null) {
            builder.a(Arrays.asList(*perfSessions))
        }
        return builder.build()
    }
}
