/*
 * Collects many unrelated callbacks in one class that implements a long list of callback
 * interfaces; each override casts the constructor's owner and extra to the types its branch needs
 * and forwards to them. Where an override has several behaviours, kind picks the branch, so an
 * instance only works through the methods whose branch matches the kind it was built with, and a
 * mismatched pairing fails at the first cast with a ClassCastException. The branches cover
 * stored-event deletion and paging with metadata, a permission-result bundle, game package
 * preload, camera format ranking and capture futures, fetch-status bookkeeping, and a Flutter
 * method channel for a music mixer. No state is shared between calls except what owner and extra
 * point to.
 */
package app.camera

import B2.B_2
import B2.N_2
import B2.O_2
import B2.g0_2
import B2.r_2

import C0.G0_2
import C0.Y0_2

import J0.D0_2
import J0.J0_2
import J0.M0_2
import J0.N0_2

import P0.z0_2

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import app.lanvelix.LanveLix as MusicMixerPlugin

import tech.sud.gip.core.GameInfo
import tech.sud.gip.core.ISudListenerPreloadMGPkg
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils

import v0.d1_2

/**
 * kind selects the branch in c, e, f, then(Task), apply and s; owner and extra are untyped and are
 * cast differently in each branch, so the caller must pass objects whose types match the chosen
 * kind.
 */
class DispatchAdapter(
    val kind: Int,
    val owner: Any?,
    val extra: Any?,
) : h2.c_2, T0.a_2, t1.j_2, v4.C_2, E2.o_2, P0.f0_2, MethodChannel.MethodCallHandler,
    R3.b, S4.b, R4.e_2, M0_2, OnCompleteListener<Any?>, Continuation<Any?, Any?>, x5.c_2,
    SuccessContinuation<Any?, Any?> {

    /**
     * Both branches return null. Kind 17 deletes the events in extra from the store's database;
     * any other kind reports each map entry to the uploader's store.
     */
    override fun c(): Any? = when (kind) {
        17 -> {
            val eventStore = (owner as Q4.i_2).c as R4.g_2
            val events = extra as Iterable<*>
            // With an empty event list no statement is compiled or run.
            if (events.iterator().hasNext()) {
                val delete = "DELETE FROM events WHERE _id in " + R4.g_2.p(events)
                eventStore.a().compileStatement(delete).execute()
            }
            null
        }
        else -> {
            val uploader = owner as Q4.i_2
            // Each backend name yields one call, for example {"x" to 3} gives i(3L,
            // INVALID_PAYLOD, "x"); the Int count is widened to Long first.
            for (entry in (extra as HashMap<String, Int>).entries) {
                val count = entry.value.toLong()
                val reason = N4.c_2.INVALID_PAYLOD
                val backendName = entry.key
                (uploader.i as R4.g_2).i(count, reason, backendName)
            }
            null
        }
    }

    override fun accept(o: Any?) {
        val listener = o as O_2
        val dispatcher = owner as N_2
        val windowIndex = dispatcher.a
        // The data may be null and is passed through unchanged with the dispatcher's a and b.
        val data = extra as B_2?
        listener.f(windowIndex, dispatcher.b, data)
    }

    /**
     * Resets the handler's client link and hides the progress bar first, then settles the request
     * in one of four ways: a null result, or a requested "openid" with no ID token, ends in k;
     * full grants with a user ID go to m; full grants without one show the bar again and resolve
     * through the access token; partial grants record the missing permissions and end in k.
     */
    override fun a(result: Bundle?) {
        val handler = owner as D4.q_2
        val request = extra as D4.u_2
        val client = handler.c
        if (client != null) {
            client.c = null
        }
        handler.c = null
        val processingListener = handler.d().e
        if (processingListener != null) {
            val progressBar = (processingListener.b_2 as D4.y_2).e
            progressBar.setVisibility(View.GONE)
        }
        if (result != null) {
            val grantedPermissions =
                result.getStringArrayList("com.facebook.platform.extra.PERMISSIONS") ?: emptyList()
            // A null requested set counts as empty, so containsAll below succeeds for any grant
            // list.
            val requestedPermissions = request.b ?: emptySet()
            val idToken = result.getString("com.facebook.platform.extra.ID_TOKEN")
            if (requestedPermissions.contains("openid") && (idToken == null || idToken.isEmpty())) {
                handler.d().k()
                return
            }
            if (grantedPermissions.containsAll(requestedPermissions)) {
                val userID = result.getString("com.facebook.platform.extra.USER_ID")
                if (userID != null && userID.isNotEmpty()) {
                    handler.m(request, result)
                    return
                }
                val listener = handler.d().e
                if (listener != null) {
                    val progressBar = (listener.b_2 as D4.y_2).e
                    progressBar.setVisibility(View.VISIBLE)
                }
                // checkNotNull throws IllegalStateException when the bundle has no access token,
                // before the lookup is started.
                val accessToken = checkNotNull(result.getString("com.facebook.platform.extra.ACCESS_TOKEN"))
                v4.I_2.p(accessToken, C0.C_2(result, 3, handler, request))
                return
            }
            // Example: requested {email, public_profile} and granted [public_profile] give
            // {email}; it is logged as new_permissions "email" and becomes the request's
            // permission set before k runs.
            val newPermissions = HashSet<String>()
            for (permission in requestedPermissions) {
                if (!grantedPermissions.contains(permission)) {
                    newPermissions.add(permission)
                }
            }
            if (!newPermissions.isEmpty()) {
                handler.a("new_permissions", TextUtils.join(",", newPermissions))
            }
            request.b = newPermissions
        }
        handler.d().k()
    }

    /**
     * Fills one page of at most flushLimits.b events: first from the request's own priority, then
     * from each other priority in values() order, then attaches every event's metadata rows.
     */
    override fun apply_2(list: Any?): Any {
        val db = list as SQLiteDatabase
        val store = owner as R4.g_2
        val flushLimits = store.d
        val maxPage = flushLimits.b
        val request = extra as K4.i_2
        val events = store.g(db, request, maxPage)
        for (priority in H4.e_2.values()) {
            // The request's own priority was already loaded above, so it is skipped here.
            if (priority != request.c) {
                // Example: a limit of 100 with 70 events loaded leaves room for 30 from the next
                // priority; once the page is full the loop stops.
                val remaining = flushLimits.b - events.size
                if (remaining <= 0) {
                    break
                }
                // The copy keeps the request's a and b_2 and changes only the priority.
                val contextBuilder = K4.i_2.a()
                contextBuilder.K(request.a)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                contextBuilder.d = priority
                contextBuilder.b_2 = request.b
                events.addAll(store.g(db, contextBuilder.j(), remaining))
            }
        }
        val metadataByEventId = HashMap<Long, HashSet<R4.f>>()
        // Builds a filter such as "event_id IN (4,7,9)" from the loaded ids, comma separated with
        // no trailing comma.
        val query = StringBuilder("event_id IN (")
        var j = 0
        while (j < events.size) {
            query.append((events[j] as R4.b).a)
            if (j < events.size - 1) {
                query.append(',')
            }
            j++
        }
        query.append(')')
        // The cursor is closed by use even if reading throws; rows are grouped by event id into
        // one set per event.
        db.query("event_metadata", arrayOf("event_id", "name", "value"), query.toString(), null, null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val rowId = cursor.getLong(0)
                    var eventMetadata = metadataByEventId[rowId]
                    if (eventMetadata == null) {
                        eventMetadata = HashSet()
                        metadataByEventId[rowId] = eventMetadata
                    }
                    eventMetadata.add(R4.f(cursor.getString(1), cursor.getString(2)))
                }
            }
        // Events with no metadata stay as loaded; others are replaced in place through the
        // iterator, keeping id, b and list order, with only the third field rebuilt.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as R4.b
            if (!metadataByEventId.containsKey(event.a)) {
                continue
            }
            val builder: d1_2 = event.c.c()
            val id = event.a
            for (metadata in metadataByEventId[id]!!) {
                builder.a(metadata.a, metadata.b)
            }
            val newItem = R4.b(id, event.b, builder.b())
            iterator.set(newItem)
        }
        return events
    }

    /**
     * Does nothing once mTask.c is false. An installed package notifies every listener and retires
     * the task; otherwise a download request is built and handed to the loader for the game's
     * engine.
     */
    override fun b(url: String?, installed: Boolean, unusedFlag: Boolean) {
        val mTask = owner as Q.i_2
        if (!mTask.c) {
            return
        }
        val log = "preload isGameInstalled isInstalled=$installed"
        val TAG = Q.i_2.i
        SudLogger.d(TAG, log)
        if (installed) {
            LogUtils.file("SudGamePkgPreloadTask", "preload gamepackage is installed")
            SudLogger.d(TAG, "preload gamepackage is installed")
            val listeners = mTask.b
            val sz = listeners.size
            // The loop runs over the size read before it, and the list is cleared only after every
            // listener was called.
            for (index in 0 until sz) {
                (listeners[index] as ISudListenerPreloadMGPkg).onPreloadSuccess(mTask.a)
            }
            // Clearing the flag and the listeners makes later callbacks for this task return at
            // the top.
            mTask.c = false
            listeners.clear()
            val handler = mTask.h
            if (handler != null) {
                // The task's key is removed from the handler's waiting map so it is not tracked
                // after success.
                val waitPkgInfos = handler.b as Q.k_2
                (waitPkgInfos.b_2 as HashMap<Any?, Any?>).remove(mTask.a)
            }
            return
        }
        val info = extra as GameInfo
        // A URL is taken only for engines 1 and 5, which have loaders below. For any other engine
        // it is empty and is reported as failure -1.
        val downloadUrl: String? = if (1 == info.engine || 5 == info.engine) info.eUrl else ""
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            mTask.a(-1, "null == gameInfo.eUrl || gameInfo.eUrl.isEmpty()")
            return
        }
        // Carries the engine, preload kind, game id, URL, version and hash to the loader.
        val taskProcess = g0_2()
        taskProcess.a = info.engine
        taskProcess.c = packages.PreloadKind.PreloadPackageGamePackage
        taskProcess.b = info.mgId
        taskProcess.d = downloadUrl
        taskProcess.e = info.version
        taskProcess.f = info.hash
        // The tracking event records the engine, package type 4 and the game id as a string.
        val checkoutEvent = L8.a_2("checkoutGamePkg")
        checkoutEvent.j["engine"] = info.engine
        checkoutEvent.j["package_type"] = 4
        checkoutEvent.g = info.mgId.toString()

        val checkoutListener = Q.k_2(mTask, 22, checkoutEvent, false)
        val loader = mTask.e
        // Pick the loader that handles the game's engine.
        val engine = taskProcess.a
        if (1 == engine) {
            (loader.b_2 as W7.b).a(taskProcess, checkoutListener)
            return
        }
        // Only engine 5 is left here; engines other than 1 and 5 already returned with -1 because
        // their URL was empty.
        if (5 == engine) {
            (loader.c as Y7.c_2).a(taskProcess, checkoutListener)
        }
    }

    /**
     * Chooses YUV output only when both the request's c.a() and the image's d are true, otherwise
     * DEFAULT, and rebuilds the pipeline through m only when that choice differs from the stored
     * one, so frames in an unchanged format cause no rebuild.
     */
    override fun d(imageProxy: J0.l_2) {
        val analyzer = owner as Z0.e_2
        var outputFormat = b1.f.DEFAULT
        if ((extra as N0_2).c.a() && imageProxy.d) {
            outputFormat = b1.f.YUV
        }
        val pipeline = analyzer.a
        b1.i_2.d(pipeline.d as AtomicBoolean?, true)
        b1.i_2.c(pipeline.f_2 as Thread?)
        if ((pipeline.n as b1.f?) != outputFormat) {
            pipeline.n = outputFormat
            pipeline.m(pipeline.c)
        }
    }

    /**
     * Kind 8 ranks each format in the group against the viewport and marks which ones stay within
     * the smallest covering size; other kinds wrap every format with owner and extra unchanged.
     */
    override fun e(groupIndex: Int, group: e2.Q_2, allowedResolutionPlans: IntArray): ImmutableList<Any> = when (kind) {
        8 -> {
            // extra must hold one plan index per group, read at groupIndex.
            val planIndex = (extra as IntArray)[groupIndex]
            val parameters = owner as E2.j_2
            val baseWidth = parameters.e
            val baseHeight = parameters.f
            // Stays at Int.MAX_VALUE when the viewport is unbounded or no format qualifies, and
            // then every format passes the size check below.
            var minPlanPixelCount = Int.MAX_VALUE
            if (baseWidth != Int.MAX_VALUE && baseHeight != Int.MAX_VALUE) {
                for (index in 0 until group.a) {
                    val format = group.d[index]
                    val cameraWidth = format.u
                    if (cameraWidth > 0) {
                        val cameraHeight = format.v
                        if (cameraHeight > 0) {
                            val minWidth: Int
                            val minHeight: Int
                            // Swap the viewport when it is oriented differently from the format.
                            if (parameters.g && (cameraWidth > cameraHeight) != (baseWidth > baseHeight)) {
                                minWidth = baseHeight
                                minHeight = baseWidth
                            } else {
                                minWidth = baseWidth
                                minHeight = baseHeight
                            }
                            // Compares aspect ratios by cross-multiplying instead of dividing: for
                            // a 1280x720 viewport and a 1920x1080 format, 1920*720 equals
                            // 1080*1280, so the point keeps the viewport width and f derives its
                            // height.
                            val point = if (cameraWidth * minHeight >= cameraHeight * minWidth) {
                                Point(minWidth, h2.v_2.f(cameraHeight * minWidth, cameraWidth))
                            } else {
                                Point(h2.v_2.f(cameraWidth * minHeight, cameraHeight), minHeight)
                            }
                            val width = format.u
                            val pixelCount = width * cameraHeight
                            // Keep the smallest format that covers 98% of the size fitting the viewport.
                            if (width >= (point.x * 0.98f).toInt() &&
                                cameraHeight >= (point.y * 0.98f).toInt() &&
                                pixelCount < minPlanPixelCount
                            ) {
                                minPlanPixelCount = pixelCount
                            }
                        }
                    }
                }
            }
            val metadata = ImmutableList.builder<Any>()
            for (index in 0 until group.a) {
                val format = group.d[index]
                val cameraWidth = format.u
                val resolutionSize: Int
                // A -1 in either dimension marks an unknown size, which fails the check below
                // unless no threshold was found.
                if (cameraWidth != -1 && format.v != -1) {
                    resolutionSize = cameraWidth * format.v
                } else {
                    resolutionSize = -1
                }
                val checkSurfaceSize: Boolean =
                    minPlanPixelCount == Int.MAX_VALUE || resolutionSize != -1 && resolutionSize <= minPlanPixelCount
                // allowedResolutionPlans must have at least group.a entries, indexed by format.
                val support = allowedResolutionPlans[index]
                metadata.add(
                    E2.q_2(
                        groupIndex,
                        group,
                        index,
                        parameters,
                        support,
                        planIndex,
                        checkSurfaceSize
                    )
                )
            }
            metadata.build()
        }
        else -> {
            val plans = ImmutableList.builder<Any>()
            for (index1 in 0 until group.a) {
                val support = allowedResolutionPlans[index1]
                plans.add(
                    E2.n_2(
                        groupIndex,
                        group,
                        index1,
                        owner as E2.j_2,
                        support,
                        extra as String?
                    )
                )
            }
            plans.build()
        }
    }

    /**
     * Both kinds forward owner to extra's f; only the cast of owner differs, and observable is not
     * used.
     */
    override fun f(observable: P0.g0_2) {
        when (kind) {
            12 -> {
                val source = owner as D0_2
                (extra as P0.f0_2).f(source)
            }
            else -> {
                val source = owner as Q.k_2
                (extra as P0.f0_2).f(source)
            }
        }
    }

    /**
     * Kind 22 drops the key from the deduplicator under its lock; kind 28 records the fetch
     * outcome; both return the same task. Any other kind delegates to the fetch handler with 0L
     * and the endpoints map.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        22 -> {
            val requestDeduplicator = owner as com.google.firebase.messaging.j_2
            val key = extra as String?
            synchronized(requestDeduplicator) {
                (requestDeduplicator.b as r1.e_2).remove(key)
                task
            }
        }
        28 -> {
            val fetchHandler = owner as g6.g_2
            val fetchTime = extra as Date?
            if (task.isSuccessful) {
                val fetchMetadata = fetchHandler.h
                // Writes hold the metadata's lock so concurrent status updates do not interleave;
                // fetchTime!! throws when the time is null.
                synchronized(fetchMetadata.b) {
                    fetchMetadata.a
                        .edit()
                        .putInt("last_fetch_status", -1)
                        .putLong("last_fetch_time_in_millis", fetchTime!!.time)
                        .apply()
                }
            } else {
                val exception = task.exception
                // An unsuccessful task without an exception, such as a cancelled one, leaves the
                // stored status unchanged; f6.e_2 records 2 and any other exception 1.
                if (exception != null) {
                    if (exception is f6.e_2) {
                        val fetchMetadata = fetchHandler.h
                        synchronized(fetchMetadata.b) {
                            fetchMetadata.a
                                .edit()
                                .putInt("last_fetch_status", 2)
                                .apply()
                        }
                    } else {
                        val fetchMetadata = fetchHandler.h
                        synchronized(fetchMetadata.b) {
                            fetchMetadata.a
                                .edit()
                                .putInt("last_fetch_status", 1)
                                .apply()
                        }
                    }
                }
            }
            task
        }
        else -> {
            val endpoints = extra as HashMap<String, String>?
            (owner as g6.g_2).b(task, 0L, endpoints)
        }
    }

    /**
     * Reads the Context from the container, derives a value from it through extra, and pairs it
     * with owner's string.
     */
    override fun create(container: x5.b): Any {
        val context = (container as h5.o_2).get(Context::class.java) as Context
        val version = (extra as e6.d_2).a(context)
        return e6.a_2(owner as String?, version)
    }

    /**
     * Kind 1 runs b, extra's a, then returns n's future in that order; kind 3 passes a 3000 ms
     * delay; kind 5 checks the opened surfaces; other kinds start a capture from the first
     * config's options.
     */
    override fun apply(o: Any?): ListenableFuture<*> = when (kind) {
        1 -> {
            val pipelineStep = owner as C0.r0
            pipelineStep.b()
            (extra as J0_2).a()
            pipelineStep.n()
        }
        3 -> {
            val flashControl = owner as C0.b0
            val delayMs = TimeUnit.SECONDS.toMillis(3L)
            val completer = extra as t1.l_2?
            val executor = flashControl.c
            z8.a_2.l(Q4.h_2(completer, executor, delayMs, 2))
        }
        5 -> {
            val surfaces = o as List<*>
            val surfaceOutput = owner as Y0_2
            g4.i_2.p("SyncCaptureSessionBase", "[$surfaceOutput] getSurface done with results: $surfaces")
            if (surfaces.isEmpty()) {
                // An empty surface list, or any null surface, is returned as a failed future
                // instead of a surface list.
                T0.l_2(IllegalArgumentException("Unable to open capture session without surfaces"), 1)
            } else if (surfaces.contains(null)) {
                // The first null surface picks its cause by position, e.g. [s0, null, s2] takes
                // extra[1].
                val index = surfaces.indexOf(null)
                val cause = (extra as ArrayList<*>)[index] as P0.W_2?
                T0.l_2(P0.V_2("Surface closed", cause), 1)
            } else {
                T0.j_2.e(surfaces)
            }
        }
        else -> {
            val captureNode = owner as P0.a_2
            val captureConfigs = extra as ArrayList<*>
            // Only the first capture config is read; an empty list throws
            // IndexOutOfBoundsException.
            val firstOptions = (captureConfigs[0] as P0.N_2).b
            var qualityValue: Any? = 100
            try {
                qualityValue = firstOptions.g(P0.N_2.j)
            } catch (e: IllegalArgumentException) {
                // Option not set: keep the default.
            }
            // Quality defaults to 100 and rotation to 0 when the option is absent; a present value
            // that is not an Int fails the cast.
            val quality: Int = Objects.requireNonNull<Int>(qualityValue as Int?)
            val secondOptions = (captureConfigs[0] as P0.N_2).b
            var rotationValue: Any? = 0
            try {
                rotationValue = secondOptions.g(P0.N_2.i)
            } catch (e: IllegalArgumentException) {
                // Option not set: keep the default.
            }
            val rotation: Int = Objects.requireNonNull<Int>(rotationValue as Int?)
            val pipeline = ((captureNode.d as Q4.j_2).b_2 as d1.d_2).t
            if (pipeline != null) {
                val analyzer = pipeline.c as Z0.e_2?
                T0.j_2.f(z8.a_2.l(C0.j_2(quality, rotation, analyzer)))
            } else {
                // Without a ready pipeline the failure is returned as a future rather than thrown.
                T0.l_2(Exception("Failed to take picture: pipeline is not ready."), 1)
            }
        }
    }

    /**
     * Starts detection only when neither class is blocked by A4.a_2.b, the app settings' g is true
     * and tracking reports enabled; every Throwable is handed to A4.a_2.a instead of escaping.
     */
    fun g() {
        val applicationId = extra as String?
        if (A4.a_2.b(g4.d_2::class.java)) {
            return
        }
        val appSettings = owner as v4.u_2?
        try {
            var isTrackingEnabled = false
            val isEnabled = appSettings != null && appSettings.g

            if (!A4.a_2.b(c4.J_2::class.java)) {
                try {
                    c4.J_2.a.e()
                    isTrackingEnabled = c4.J_2.g.a()
                } catch (e: Throwable) {
                    A4.a_2.a(e, c4.J_2::class.java)
                }
            }

            if (isEnabled && isTrackingEnabled) {
                val detector = g4.d_2.a
                if (A4.a_2.b(detector)) {
                    return
                }

                try {
                    // Start the detection only once.
                    if (g4.d_2.h) {
                        return
                    }
                    // The flag is set before the task is submitted, so a later call returns at the
                    // check above even while the first task is still running.
                    g4.d_2.h = true
                    c4.u_2.c().execute(d4.w_2(applicationId, 1))
                } catch (e: Throwable) {
                    A4.a_2.a(e, detector)
                }
            }
        } catch (e2: Throwable) {
            A4.a_2.a(e2, g4.d_2::class.java)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // The task's result is ignored; only the intent from extra is passed on.
        val messageInfo = extra as Intent?
        (owner as com.google.firebase.messaging.g_2).a(messageInfo)
    }

    /**
     * Each handled method replies true or a value; any Throwable is logged and answered with error
     * code "ERR" and its message or "unknown".
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val flutterEngine = extra as FlutterEngine?
        try {
            when (call.method) {
                "start" -> run {
                    val state = owner as MusicMixerPlugin
                    val filePath = call.argument<String>("filePath")
                    if (filePath == null) {
                        result.error("ARG", "filePath missing", null)
                        // This return leaves onMethodCall itself, since run is inline, so no
                        // success reply follows the error.
                        return
                    }
                    // A missing volume means 1.0 and values are clamped to 0.0..1.0; a null engine
                    // throws at !! and is answered as "ERR".
                    val vol = (call.argument<Double>("musicVolume") ?: 1.0).coerceIn(0.0, 1.0)
                    state.start(flutterEngine!!, filePath, vol)
                    result.success(true)
                }
                "seek" -> run {
                    val state = owner as MusicMixerPlugin
                    // Missing or negative positions become 0 and fractions truncate, so 1234.9
                    // seeks to 1234 ms.
                    val ms = call.argument<Number>("positionMs")?.toInt()?.coerceAtLeast(0) ?: 0
                    state.seekTarget.set(ms)
                    result.success(true)
                }
                "pause" -> run {
                    val state = owner as MusicMixerPlugin
                    state.paused.set(true)
                    result.success(true)
                }
                "resume" -> run {
                    val state = owner as MusicMixerPlugin
                    state.paused.set(false)
                    result.success(true)
                }
                "stop" -> run {
                    val state = owner as MusicMixerPlugin
                    state.stop()
                    result.success(true)
                }
                "setMusicVolume" -> run {
                    val state = owner as MusicMixerPlugin
                    val vol = (call.argument<Double>("volume") ?: 1.0).coerceIn(0.0, 1.0)
                    // Stores the volume as a 0..32767 integer scale, so 0.5 becomes 16383.
                    state.volume.set((vol * 32767).toInt())
                    result.success(true)
                }
                "setMicSilencedForMix" -> run {
                    val state = owner as MusicMixerPlugin
                    // Only a Boolean true mutes; a missing value, a string "true" or 1 clears the
                    // mute.
                    state.muted.set(call.argument<Any>("silenced") == true)
                    result.success(true)
                }
                "getPosition" -> run {
                    val state = owner as MusicMixerPlugin
                    result.success(state.positionMs.get().toLong())
                }
                "getDuration" -> run {
                    val state = owner as MusicMixerPlugin
                    result.success(state.durationMs.get().toLong())
                }
                else -> result.notImplemented()
            }
        } catch (t: Throwable) {
            Log.e("MusicMixerPlugin", "method ${call.method} failed", t)
            result.error("ERR", t.message ?: "unknown", null)
        }
    }

    /**
     * Each branch schedules its work and returns a label string naming the operation.
     */
    override fun s(completer: t1.i_2<Any?>?): Any = when (kind) {
        2 -> {
            val flashControl = owner as C0.b0
            val scheduledExecutorService = S0.h_2.n()
            val sendReadyCallback = extra as AtomicReference<*>?
            scheduledExecutorService.execute(C0.a0_2(flashControl, 0, sendReadyCallback, completer))
            "OnScreenFlashStart"
        }

        4 -> {
            val provider = owner as G0_2
            val action = extra as J0.K_2?
            val runnable = C0.a0_2(provider, completer, action, 1)
            provider.b.execute(runnable)
            "startFocusAndMetering"
        }

        6 -> {
            val provider = owner as r_2
            val zoomState = extra as U0.b?
            val runnable = C0.a0_2(provider, completer, zoomState, 2)
            (provider.c as S0.i_2).execute(runnable)
            "setZoomRatio"
        }

        11 -> {
            val request = owner as J0.z_2
            // The start time is taken before the init step is queued and is handed to that step
            // with the completer.
            val startMillis: Long = SystemClock.elapsedRealtime()
            val context = extra as Context?
            val callbackExecutor = request.d
            val completeInit = J0.y_2(
                request,
                context,
                callbackExecutor,
                1,
                completer,
                startMillis
            )
            callbackExecutor.execute(completeInit)
            "CameraX initInternal"
        }

        13 -> {
            val surfaceRequest = owner as N0_2
            (extra as AtomicReference<Any?>).set(completer)
            "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")"
        }

        else -> {
            // The stream id is the completer's hash code and is stored in the output options under
            // the stream-update key.
            val streamId = completer.hashCode()
            val outputOptions = extra as z0_2
            (outputOptions.b_2.g as P0.n0_2).a.put("androidx.camera.video.VideoCapture.streamUpdate", streamId)

            // isClosed is shared by the surface listener and the cancellation runnable, which is
            // attached to the completer before the listener is registered.
            val isClosed = AtomicBoolean(false)
            val surfaceListener = f1.N_2(isClosed, completer, outputOptions)
            val cancellationFuture = C0.a0_2(isClosed, 24, outputOptions, surfaceListener)
            completer!!.a(cancellationFuture, S0.h_2.g())

            outputOptions.b_2.b(surfaceListener)
            // The label shows the hash in hex, e.g. 255 gives
            // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
            String.format(
                "%s[0x%x]",
                "androidx.camera.video.VideoCapture.streamUpdate",
                Integer.valueOf(completer.hashCode())
            )
        }
    }

    /**
     * Ignores the incoming result, caches a completed task holding extra under the handler's lock,
     * and returns another completed task with the same value.
     */
    override fun then(result: Any?): Task<Any?> {
        val dispatchHandler = owner as g6.c_2
        val container = extra as g6.d_2?
        synchronized(dispatchHandler) {
            dispatchHandler.c = Tasks.forResult(container)
        }
        return Tasks.forResult<Any?>(container)
    }
}
