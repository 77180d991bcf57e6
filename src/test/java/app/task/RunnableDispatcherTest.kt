/*
 * Checks RunnableDispatcher, which takes a target object and an integer kind and, when run,
 * performs the action that kind selects on that target. run() builds a new dispatcher for every
 * call, so any state that turns a second run into a no-op has to live in the target. Several tests
 * run a target twice to show that pending work is taken only once. idle() drains the main looper
 * wherever an action posts to it.
 */
package app.task

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.*
import android.provider.FontRequest
import android.view.Surface
import android.view.View
import availability.CameraAvailabilityRelay
import org.robolectric.*
import codec.*
import com.google.common.util.concurrent.SettableFuture
import com.yoolive.app.MainActivity
import connectivity.ConnectivityStreamHandler
import corecallback.CoreDownloadListener
import counters.BusyCounter
import emoji.FontRequestWorker
import flush.FlushRequest
import futures.CancellableFuture
import images.ImageDispatcher
import io.flutter.plugin.common.EventChannel
import java.util.ArrayDeque
import java.util.concurrent.Executor
import lifecycle.StartGuard
import maps.EntryMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import preload.ValueHolder
import processing.FramePump
import recovery.StateWatcher
import queue.TaskQueue
import refresh.UiRefresher
import render.RenderPipeline
import startup.Initializer
import sudcallback.SudAuthCallback
import surface.*

@RunWith(RobolectricTestRunner::class)
class RunnableDispatcherTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = ArrayList<Any?>()
    // Runs work inline, so its effects are visible without idling the looper.
    private val direct = Executor { it.run() }

    private fun run(target: Any, kind: Int) = RunnableDispatcher(target, kind).run()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun surface() = Surface(SurfaceTexture(0))

    @Test fun prewarmLogsWithTheActivityLogTag() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Cleared so that the last log under the tag comes from this run.
        ShadowLog.clear()
        run(activity, 13)
        val logs = ShadowLog.getLogsForTag(activity.logTag)
        assertTrue(logs.last().msg.startsWith("Encoder pre-warm done in "))
    }

    @Test fun cameraStatesDecideCloseReopenOrError() {
        val manager = context.getSystemService(CameraManager::class.java)!!
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val session = CameraSession("0", manager, Handler(Looper.getMainLooper()))
        session.state = 1
        session.configAndCloseActive = true
        run(session, 0)
        // In state 1 with configAndCloseActive set, a run moves the session to state 2 and clears
        // the flag.
        assertEquals(2, session.state)
        assertFalse(session.configAndCloseActive)
        session.state = 7
        session.errorCode = CameraDevice.StateCallback.ERROR_CAMERA_DEVICE
        run(session, 0)
        // In state 7 with a device error, a run reports one error to the listener and leaves the
        // state unchanged.
        assertEquals(1, session.stateListener.errors)
        assertEquals(7, session.state)
        session.errorCode = 0
        run(session, 0)
        idle()
        // In state 7 with no error code, a run reaches state 6 only after idling, and leaves a
        // device in session.device.
        assertEquals(6, session.state)
        val device = session.device

        val reopener = CameraReopener(session)
        val reopen = ScheduledReopen(reopener)
        // Run while not cancelled in this state, the scheduled reopen throws.
        assertThrows(IllegalStateException::class.java) { run(reopen, 2) }
        reopen.cancelled = true
        // Once cancelled, the same run returns without throwing.
        run(reopen, 2)
        session.state = 7
        session.errorCode = CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
        reopener.activeResumeMode = true
        reopen.cancelled = false
        run(reopen, 2)
        idle()
        assertEquals(6, session.state)
        // With a camera-in-use error, active resume mode and no cancel, the reopen reaches state 6
        // again with a new device object.
        assertTrue(session.device !== device)
        run(device!!, 1)
        // Kind 1 on the old device closes it, after which creating a request fails.
        assertThrows(IllegalStateException::class.java) { device.createCaptureRequest(1) }

        session.device = null
        session.state = 9
        run(reopener, 16)
        run(StateWatcher(session), 17)
        // With no device in state 9, neither the reopener nor the watcher changes the state.
        assertEquals(9, session.state)
        session.state = 10
        run(StateWatcher(session), 17)
        idle()
        // In state 10, the watcher leads to state 6 once the looper is idled.
        assertEquals(6, session.state)
        session.device = null
        session.state = 4
        run(reopener, 16)
        idle()
        // In state 4, the reopener alone leads to state 6.
        assertEquals(6, session.state)
    }

    @Test fun callbackGroupDeliversPendingOnceEvenWhenDeliverThrows() {
        val group = CallbackGroup { events.add(it) }
        group.pending.addAll(listOf("a", "b"))
        run(group, 5)
        run(group, 5)
        // The pending items are delivered as one list and cleared, so the second run delivers
        // nothing.
        assertEquals(listOf(listOf("a", "b")), events)
        val failing = CallbackGroup { throw IllegalStateException() }
        failing.pending.add("c")
        runCatching { run(failing, 5) }
        // pending is emptied even when delivery throws.
        assertTrue(failing.pending.isEmpty())
    }

    @Test fun pendingWorkIsTakenOnce() {
        val future = SettableFuture.create<Any?>()
        val flush = FlushRequest(future)
        run(flush, 10)
        run(flush, 10)
        assertTrue(future.isDone)
        // The first run completes the future and clears completer, so the second run has nothing
        // to complete.
        assertNull(flush.completer)
        val scheduler = FrameScheduler(direct) { events.add(it) }
        scheduler.pendingFuture = SettableFuture.create<Any?>()
        scheduler.pendingFrame = "frame"
        run(scheduler, 11)
        run(scheduler, 11)
        assertEquals(listOf("frame"), events)
        // The frame is delivered once and pendingFuture is cleared.
        assertNull(scheduler.pendingFuture)
        val guard = StartGuard()
        run(guard, 14)
        run(guard, 14)
        assertTrue(guard.started)
    }

    @Test fun boundPipelineRendersOnceAndEmptyBindingDoesNothing() {
        // A binding whose ValueHolder is empty runs without effect.
        run(SurfaceBinding(ValueHolder(null)), 15)
        val renderer = FrameRenderer(Handler(Looper.getMainLooper())) { events.add("draw") }
        val binding = SurfaceBinding(ValueHolder(RenderPipeline(renderer)))
        run(binding, 15)
        run(binding, 15)
        // The renderer draws through the main handler, so the single "draw" appears only after
        // idling, despite two runs.
        idle()
        assertEquals(listOf("draw"), events)
    }

    @Test fun initializerRunsItsWorkOnceThroughTheQueue() {
        val initializer = Initializer(TaskQueue(direct), Runnable { events.add("init") })
        run(initializer, 19)
        run(initializer, 19)
        // The queue runs on the direct executor, so the work runs inline, and the second run does
        // not repeat it.
        assertEquals(listOf("init"), events)
        assertTrue(initializer.initialized)
    }

    @Test fun connectivityEventsCarryTheActiveNetworkTypes() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val handler = ConnectivityStreamHandler(context)
        handler.onListen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        idle()
        // Only the Wi-Fi transport was added, so the event is a one-element list.
        assertEquals(listOf(listOf("wifi")), events)
    }

    @Test fun emojiFontLoadSkipsWithoutCallbackAndReportsAMissingProvider() {
        val request = FontRequest("fonts.provider.absent", "fonts.absent", "emojicompat-emoji-font", emptyList())
        val worker = FontRequestWorker(context, request)
        worker.executor = direct
        run(worker, 21)
        // With no callback set, the run leaves the executor untouched.
        assertSame(direct, worker.executor)
        worker.load(object : FontRequestWorker.LoaderCallback {
            override fun onLoaded(metadataRepo: Any?) { events.add(metadataRepo) }
            override fun onFailed(error: Throwable) { events.add(error) }
        })
        assertEquals(1, events.size)
        assertTrue(events[0] is Throwable)
        // The absent provider produces exactly one failure, after which callback and executor are
        // both cleared.
        assertNull(worker.callback)
        assertNull(worker.executor)
    }

    @Test fun priorityKindSetsAudioPriorityBeforeRunning() {
        run(Runnable { events.add(Process.getThreadPriority(Process.myTid())) }, 22)
        // The priority is read inside the runnable, which shows it was set before the runnable
        // ran.
        assertEquals(listOf(Process.THREAD_PRIORITY_AUDIO), events)
    }

    @Test fun forwardingKindsReachTheirTargets() {
        run(SessionRunner { events.add("complete") }, 3)
        run(ImageDispatcher(ArrayDeque<Any>(listOf("i1", "i2"))) { events.add(it) }, 4)
        // A set of two distinct observers, each of which must be notified.
        run(linkedSetOf(StateObserver { events.add("changed") }, StateObserver { events.add("changed") }), 6)
        run(CameraAvailabilityRelay(object : CameraManager.AvailabilityCallback() {
            override fun onCameraAccessPrioritiesChanged() { events.add("priorities") }
        }), 7)
        run(SudAuthCallback { events.add("package") }, 23)
        run(CoreDownloadListener { events.add("core") }, 24)
        // The task receives an object whose released flag is already true.
        run(RenderNodeTask { events.add(it.released) }, 26)
        run(FramePump(ArrayDeque<Any>(listOf("f1"))) { events.add(it) }, 28)
        // Events follow the order of the runs above.
        assertEquals(listOf("complete", "i1", "i2", "changed", "changed", "priorities", "package", "core", true, "f1"), events)

        val view = View(context)
        run(UiRefresher(view), 8)
        assertTrue(shadowOf(view).wasInvalidated())
        val counter = BusyCounter(2)
        run(counter, 9)
        // One run lowers the count from 2 to 1.
        assertEquals(1, counter.pendingCount)
        val codec = MediaCodec.createDecoderByType("video/avc").apply { configure(MediaFormat.createVideoFormat("video/avc", 8, 8), null, null, 0); start() }
        // Drains every free input buffer so the check below can tell whether the run freed one.
        while (codec.dequeueInputBuffer(0) >= 0) {}
        run(DecoderSession(codec), 12)
        // After the run, an input buffer can be dequeued again.
        assertTrue(codec.dequeueInputBuffer(0) >= 0)
        val future = CancellableFuture()
        run(future, 18)
        assertTrue(future.isCancelled)
        val texture = SurfaceTexture(0)
        val resource = SurfaceResource(Surface(texture), texture)
        run(resource, 25)
        // Kind 25 releases the resource's surface.
        assertFalse(resource.surface.isValid)
        val entry = RenderEntry(surface())
        run(EntryRegistry(EntryMap().apply { put("e", entry) }), 99)
        // A registry with a null map runs without throwing.
        run(EntryRegistry(null), 99)
        // Kind 99 released the surface of each entry in the map.
        assertFalse(entry.surface.isValid)
    }
}
