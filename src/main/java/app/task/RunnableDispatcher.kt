/*
 * Runs one action on a single target object, chosen by an integer kind and cast to the type that
 * kind expects. The actions cover camera open and close steps, callback and observer delivery,
 * codec and render frame work, encoder pre-warming, network-type reporting, emoji font loading and
 * download-start notices. The dispatcher holds no state of its own, and every effect lands on the
 * target. If the kind and the target's type don't match, the cast throws ClassCastException when
 * run is called. Several branches take the target's own lock before they read or clear its shared
 * fields, and any kind outside 0 to 28 falls to the else branch.
 */
package app.task

import android.graphics.Typeface
import android.hardware.camera2.CameraDevice
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Process
import android.os.Trace
import availability.CameraAvailabilityRelay
import app.checks.SudErrorMapper
import codec.DecoderSession
import codec.FrameRenderer
import codec.FrameScheduler
import codec.SurfaceBinding
import com.google.firebase.messaging.v_2
import com.yoolive.app.MainActivity
import connectivity.ConnectivityStreamHandler
import corecallback.CoreDownloadListener
import counters.BusyCounter
import emoji.FontRequestWorker
import emojimeta.MetadataReader
import fileio.FontFiles
import flush.FlushRequest
import futures.CancellableFuture
import preload.ValueHolder
import images.ImageDispatcher
import io.flutter.Log
import java.nio.MappedByteBuffer
import lifecycle.StartGuard
import maps.EntryMap
import network.NetworkTypes
import processing.FramePump
import queue.TaskQueue
import recovery.StateWatcher
import refresh.UiRefresher
import render.RenderPipeline
import startup.InitStep
import startup.Initializer
import sudcallback.SudAuthCallback
import sudcore.SudCoreManager
import sudgame.SudSessionClient
import surface.RenderEntry
import surface.RenderNodeTask
import surface.SurfaceResource
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils
import tracing.TraceNames
import typeface.TypefaceLoader

/**
 * Runnable that runs one of several task bodies on [target], chosen by [kind].
 */
class RunnableDispatcher(
    val target: Any,
    val kind: Int
) : Runnable {

  /**
   * Fetches the font the worker describes and builds a typeface and metadata from the mapped font
   * file. It reports the result through the worker's callback while holding the worker's lock. If
   * no callback is registered when it starts, it returns without fetching anything.
   */
  private fun loadEmojiTypeface() {
    val worker = target as FontRequestWorker
        synchronized(worker.lock) {
            if (worker.callback == null) {
                return
            }
        }
        // Any throwable from fetching, mapping or parsing lands in the catch below and is reported
        // through onFailed. This includes the RuntimeExceptions thrown here.
        try {
            val fontInfo = worker.fetchFonts()
            val result = fontInfo.resultCode
            if (result == 2) {
                synchronized(worker.lock) {
                }
            }
            // Only result code 0 goes on. Any other code, 2 included, becomes an exception that is
            // routed to onFailed.
            if (result != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($result)")
            }
            // Trace sections nest, so each beginSection is paired with an endSection in a finally
            // block. This keeps the sections balanced even when typeface or metadata creation
            // throws.
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = worker.context
                val fonts = arrayOf(fontInfo)
                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                val emojiTypeface: Typeface? = try {
                    TypefaceLoader.impl.createFromFontInfo(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer: MappedByteBuffer? = FontFiles.mapFile(worker.context, fontInfo.uri)
                // Both the mapped buffer and the typeface are required, and a null in either one
                // is reported as a failure.
                if (buffer == null || emojiTypeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    v_2(
                        emojiTypeface, MetadataReader.read(buffer)
                    )
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock because it may have changed since the
            // first check. If it is null at this point, the result is dropped.
            synchronized(worker.lock) {
                val loaderCallback = worker.callback
                loaderCallback?.onLoaded(metadataRepo)
            }
            // cleanUp runs after delivery on both the success path and the failure path.
            worker.cleanUp()
        } catch (e: Throwable) {
            synchronized(worker.lock) {
                val loaderCallback = worker.callback
                loaderCallback?.onFailed(e)
            }
            worker.cleanUp()
        }
    }

  override fun run() {
    when (kind) {
      0 -> {
      // Both config-and-close flags are cleared first, so a new request can be queued while the
      // rest of this branch decides the next step.
      val session = target as CameraSession
        session.configAndCloseActive = false
        session.configAndCloseQueued = false
        session.debugLog(
          "OpenCameraConfigAndClose is done, state: " + CameraStates.describe(session.state),
          null)
        // Ordinals 1 and 5 finish closing, which requires that no closing sessions remain. Ordinal
        // 7 goes on to the error check, and any other ordinal is only logged.
        val stateKind = CameraStates.ordinalOf(session.state)
        if (stateKind == 1 || stateKind == 5) {
                SudErrorMapper.check(
                    null, session.closingSessions.isEmpty()
                )
                session.finishClose()
                return
        }
        if (stateKind != 7) {
                session.debugLog(
            "OpenCameraConfigAndClose finished while in state: " + CameraStates.describe(session.state),
                    null
                )
                return
        }
        // At ordinal 7, a nonzero error code notifies the state listener instead of opening the
        // camera. A zero code leads to tryOpenCamera(false).
        val error = session.errorCode
        if (error != 0) {
                session.debugLog(
            "OpenCameraConfigAndClose in error: " + CameraSession.errorName(error),
                    null
                )
                session.stateListener.notifyError()
                return
        }
        session.tryOpenCamera(false)
      }

      1 -> {
        (target as CameraDevice).close()
      }

      2 -> {
      val reopen = target as ScheduledReopen
        // A cancelled reopen does nothing. Otherwise the camera state must be 7 or 8, and that is
        // checked before choosing between a forced open and a normal open, both with true.
        if (!reopen.cancelled) {
                val isReopening =
              reopen.stateCallback.camera.state == 8 ||
                reopen.stateCallback.camera.state == 7
                SudErrorMapper.check(null, isReopening)
                if (reopen.stateCallback.shouldActiveResume()) {
                    reopen.stateCallback.camera.tryForceOpenCamera(true)
                } else {
                    reopen.stateCallback.camera.tryOpenCamera(true)
                }
        }
      }

      3 -> {
      val helper = target as SessionRunner
        helper.listener.onComplete()
      }

      4 -> {
      val images = target as ImageDispatcher
        images.dispatch()
      }

      5 -> {
      val group = target as CallbackGroup
        synchronized(group.lock) {
                // The pending batch is delivered only if it is nonempty, and it is cleared in
                // finally so the same entries are never delivered twice, even if deliver throws.
                if (!group.pending.isEmpty()) {
                    try {
                        group.deliver(group.pending)
                    } finally {
                        group.pending.clear()
                    }
                }
        }
      }

      6 -> {
      // Each observer is passed itself as the argument, in the set's insertion order.
      val observers = target as LinkedHashSet<StateObserver>
        for (observer in observers) {
                observer.notifyChanged(observer)
        }
      }

      7 -> {
      val relay = target as CameraAvailabilityRelay
        relay.callback.onCameraAccessPrioritiesChanged()
      }

      8 -> {
      val refresher = target as UiRefresher
        refresher.refresh()
      }

      9 -> {
      val counter = target as BusyCounter
        // Lowers the pending count by one each time this kind runs.
        counter.pendingCount--
      }

      10 -> {
      val request = target as FlushRequest
        // Completes the flush with null at most once. The completer is cleared after set, so a
        // later run finds null and does nothing.
        val completer = request.completer
        if (completer != null) {
                completer.set(null)
                request.completer = null
        }
      }

      11 -> {
      val scheduler = target as FrameScheduler
        // Under the scheduler lock, the pending future is cleared and any stored frame is taken
        // out before it is submitted, so each frame is submitted only once.
        synchronized(scheduler.lock) {
                scheduler.pendingFuture = null
                val frame = scheduler.pendingFrame
                if (frame != null) {
                    scheduler.pendingFrame = null
                    scheduler.submit(frame)
                }
        }
      }

      12 -> {
      val decoder = target as DecoderSession
        decoder.flush()
      }

      13 -> {
      val activity = target as MainActivity
        // Pre-warm the H.264 and HEVC encoders by configuring and releasing each one.
            val startMillis = System.currentTimeMillis()
        for (mime in listOf(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            MediaFormat.MIMETYPE_VIDEO_HEVC
          )) {
          // Each MIME type is tried on its own. A failure in creating one encoder is logged and
          // the loop moves on to the next type.
          try {
            val enc = MediaCodec.createEncoderByType(mime)
            // The configure request is 640x480 at 500,000 bit/s and 30 fps, with surface color
            // input and a key frame interval of 1 second.
            val fmt = MediaFormat.createVideoFormat(mime, 640, 480).apply {
                        setInteger(
                            MediaFormat.KEY_BIT_RATE,
                            500_000
                        )
                        setInteger(
                            MediaFormat.KEY_FRAME_RATE,
                            30
                        )
                        setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                        )
                        setInteger(
                            MediaFormat.KEY_I_FRAME_INTERVAL,
                            1
                        )
                    }
            // A configure failure is swallowed, so release below still runs for an encoder that
            // was created.
            try {
                        enc.configure(
                            fmt,
                            null,
                            null,
                            MediaCodec.CONFIGURE_FLAG_ENCODE
                        )
            } catch (ignored: Throwable) {
            }
            enc.release()
          } catch (t: Throwable) {
                    Log.w(
                        activity.logTag,
                        "prewarm $mime skipped: ${t.message}"
                    )
          }
        }
        // The elapsed time covers both MIME types, including any that were skipped.
        Log.i(
          activity.logTag,
                "Encoder pre-warm done in ${System.currentTimeMillis() - startMillis} ms"
            )
      }

      14 -> {
      val guard = target as StartGuard
        // Sets started on the first run, and later runs leave it unchanged.
        if (!guard.started) {
                guard.started = true
        }
      }

      15 -> {
      val impl = (target as SurfaceBinding).handle
        // The holder may not contain a pipeline yet, and in that case nothing is rendered.
        val pipeline = (impl as ValueHolder).value as RenderPipeline?
        if (pipeline != null) {
                pipeline.renderer.requestRender()
        }
      }

      16 -> {
      val reopener = target as CameraReopener
        // Only states 4 and 5 trigger an open attempt, and any other state makes this run a no-op.
        if (reopener.camera.state == 4 ||
          reopener.camera.state == 5
        ) {
                reopener.camera.tryOpenCamera(false)
        }
      }

      17 -> {
      val watcher = target as StateWatcher
        // Resumes only when the session is in state 10.
        if ((watcher.camera as CameraSession).state == 10) {
                (watcher.camera as CameraSession).resumeFromPending()
        }
      }

      18 -> {
      val future = target as CancellableFuture
        // Cancels with true as the argument.
        future.cancel(true)
      }

      19 -> {
      val initializer = target as Initializer
        // Builds step 0 for the initializer and queues it on the initializer's executor instead of
        // running it on this thread.
        val step = InitStep(initializer, 0)
        (initializer.executor as TaskQueue).enqueue(step)
      }

      20 -> {
      val handler = target as ConnectivityStreamHandler
        // Reads the capabilities of the currently active network on each run and sends the derived
        // network type to the event sink.
        handler.eventSink.success(
                NetworkTypes.fromCapabilities(
            (handler.connectivity.manager as ConnectivityManager).getNetworkCapabilities(
                (handler.connectivity.manager as ConnectivityManager).activeNetwork
                    )
                )
            )
      }

      21 -> {
                        loadEmojiTypeface()
      }

      22 -> {
                        // Raises the current thread to audio priority and then runs the target on
                        // this same thread. The priority stays raised after the run returns.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
        (target as Runnable).run()
      }

      23 -> {
                        // Writes to the file log and the logger before notifying the auth callback
                        // that a download has started.
                        LogUtils.file("RealSudGamePackageManager", "onDownloadStart")
                        SudLogger.d(SudSessionClient.TAG, "onDownloadStart")
                        (target as SudAuthCallback).notifyDownloadStart()
      }

      24 -> {
                        // Same sequence as the branch above, but logged under the core manager
                        // names and sent to the core download listener.
                        LogUtils.file("RealSudGameCoreManager", "onDownloadStart")
                        SudLogger.d(SudCoreManager.TAG, "onDownloadStart")
                        (target as CoreDownloadListener).notifyDownloadStart()
      }

      25 -> {
                        (target as SurfaceResource).close()
      }

      26 -> {
        val task = target as RenderNodeTask
                        // The task is marked released before finish is called.
                        task.released = true
                        task.finish()
      }

      27 -> {
        val renderer = target as FrameRenderer
        renderer.renderFrame()
      }

      28 -> {
        (target as FramePump).pump()
      }

      else -> {
        // Releases every entry in the registry's map. A null map means nothing is released.
        val registry = target as EntryRegistry
        val entryMap = registry.entryMap as EntryMap?
                        if (entryMap != null) {
                            for (entry in entryMap.values as Collection<RenderEntry>) {
                                entry.release()
                            }
                        }
      }
    }
  }
}
