/*
 * Drives DispatchAdapter, which is built from a kind number, a target and an argument. It is then
 * invoked through one of several entry-point methods whose behaviour depends on the kind. Each
 * test builds a target, calls one entry point and inspects the target's state or the returned
 * future or task afterwards. Some tests set or reset global state themselves, such as a profile
 * cache and detection flags. Asynchronous results are awaited through futures, a latch, or by
 * idling the main looper.
 */
package app.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.sud.gip.core.GameInfo
import tech.sud.gip.core.ISudListenerPreloadMGPkg
import java.io.File
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

@RunWith(org.robolectric.RobolectricTestRunner::class)
class DispatchAdapterTest {
    /**
     * Fetched on each access, so every use sees the current test's application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Runs tasks on the caller's thread.
     */
    private val direct = Executor { it.run() }

    /**
     * Calls get() on a future that is expected to fail and returns the cause that
     * ExecutionException wraps. It fails the test if get() succeeds.
     */
    private fun cause(f: ListenableFuture<*>) = assertThrows(ExecutionException::class.java) { f.get() }.cause!!

    /**
     * Seeds three contexts with priorities 0, 2 and 1, plus five events: 1 and 2 in context 1, 3
     * and 4 in context 2, and 5 in context 3. Each payload is the event id as a single byte, and
     * limit is passed to Limits.
     */
    private fun store(limit: Int) = R4.g_2(null, R4.g_2.Limits(limit)).also { s ->
        val db = s.a()
        for ((id, p) in listOf(1 to 0, 2 to 2, 3 to 1)) {
            db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority) VALUES (?, 'cct', ?)", arrayOf(id, p))
        }
        for ((id, ctx) in listOf(1 to 1, 2 to 1, 3 to 2, 4 to 2, 5 to 3)) {
            db.execSQL("INSERT INTO events (_id, context_id, transport_name, payload) VALUES (?, ?, 'log', ?)", arrayOf(id, ctx, byteArrayOf(id.toByte())))
        }
    }

    /**
     * Returns the remaining event ids in ascending order, reading the cursor until moveToNext
     * fails; use closes the cursor afterwards.
     */
    private fun ids(s: R4.g_2) = s.a().rawQuery("SELECT _id FROM events ORDER BY _id", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
    }

    @Test
    fun cDeletesGivenEventsForKind17AndRecordsDroppedCountsOtherwise() {
        val s = store(10)
        val uploader = Q4.i_2(s, s)
        // Kind 17 deletes exactly the listed ids, leaving 1, 3 and 5.
        DispatchAdapter(17, uploader, listOf(2L, 4L)).c()
        assertEquals(listOf(1L, 3L, 5L), ids(s))
        // An empty id list deletes nothing.
        DispatchAdapter(17, uploader, emptyList<Long>()).c()
        assertEquals(3, ids(s).size)
        // Kind 0 with a name-to-count map records each count as a Long under
        // "<name>/INVALID_PAYLOD".
        DispatchAdapter(0, uploader, hashMapOf("cct" to 2, "fll" to 1)).c()
        assertEquals(mapOf("cct/INVALID_PAYLOD" to 2L, "fll/INVALID_PAYLOD" to 1L), s.dropped)
    }

    @Test
    fun apply2LoadsRequestedPriorityThenFillsFromOthersWithMetadata() {
        val s = store(3)
        // Event 1 gets two metadata rows; no other event gets any.
        s.a().execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (1, 'k', 'v'), (1, 'x', 'y')")
        // With store(3), at most three events come back for this HIGHEST request.
        val request = K4.i_2("cct", null, H4.e_2.HIGHEST)
        @Suppress("UNCHECKED_CAST")
        val events = DispatchAdapter(0, s, request).apply_2(s.a()) as List<R4.b>
        // HIGHEST (context 2) gives 3 and 4; DEFAULT (context 1) fills the one place left; VERY_LOW gets none.
        assertEquals(listOf(3L, 4L, 1L), events.map { it.a })
        // The third event is event 1, and its two metadata rows come back as a map.
        assertEquals(mapOf<String?, String?>("k" to "v", "x" to "y"), events[2].c.d)
        // It keeps its own context's priority, not the requested one.
        assertEquals(H4.e_2.DEFAULT, events[2].b.c)
        // Event 3 has no metadata rows, so its map is empty.
        assertTrue(events[0].c.d.isEmpty())
    }

    @Test
    fun acceptSendsFormatEventToListener() {
        val data = B2.B_2()
        var got: List<Any?>? = null
        val listener = object : B2.O_2 {
            override fun f(windowIndex: Int, mediaPeriodId: Any?, data: B2.B_2?) { got = listOf(windowIndex, mediaPeriodId, data) }
        }
        // Kind 0 passes the window index and period from the N_2 target, plus the adapter's data,
        // to the listener's f.
        DispatchAdapter(0, B2.N_2(4, "period"), data).accept(listener)
        assertEquals(listOf(4, "period", data), got)
    }

    /**
     * Builds the pieces of one login attempt: a progress View, a flow whose result and next fields
     * the tests read, and a handler whose client c is set so a test can see it cleared. request
     * holds the requested permissions.
     */
    private class Login(perms: Set<String>?) {
        val bar = View(RuntimeEnvironment.getApplication())
        val flow = D4.q_2.Flow(D4.q_2.Listener(D4.y_2(bar)))
        val handler = D4.q_2(flow).also { it.c = D4.q_2.Client("listener") }
        val request = D4.u_2(perms)
        fun run(b: Bundle?) = DispatchAdapter(0, handler, request).a(b)
    }

    /**
     * Builds a result bundle with the granted permissions, an optional user id, an optional id
     * token and always the access token "tok". A null id or token is stored as a null entry.
     */
    private fun bundle(vararg perms: String, id: String? = null, token: String? = null) = Bundle().apply {
        putStringArrayList("com.facebook.platform.extra.PERMISSIONS", arrayListOf(*perms))
        putString("com.facebook.platform.extra.USER_ID", id)
        putString("com.facebook.platform.extra.ID_TOKEN", token)
        putString("com.facebook.platform.extra.ACCESS_TOKEN", "tok")
    }

    @Test
    fun aCompletesWhenAllPermissionsAreGranted() {
        // Every requested permission is granted and a user id is present, so the flow finishes
        // with that id. The client is also released and the progress bar stays hidden.
        val withId = Login(setOf("email")).apply { run(bundle("email", id = "42")) }
        assertEquals("42", withId.flow.result!!.getString("com.facebook.platform.extra.USER_ID"))
        assertNull(withId.handler.c)
        assertEquals(View.GONE, withId.bar.visibility)
        // Without a user id it is looked up from the access token, with the progress bar shown.
        v4.I_2.profileCache["tok"] = JSONObject("{\"id\":\"7\"}")
        // Granted permissions beyond the request do not block completion.
        val lookedUp = Login(setOf("email")).apply { run(bundle("email", "public_profile")) }
        assertEquals("7", lookedUp.flow.result!!.getString("com.facebook.platform.extra.USER_ID"))
        assertEquals(View.VISIBLE, lookedUp.bar.visibility)
    }

    @Test
    fun aMovesToNextHandlerOnNullMissingIdTokenOrMissingPermissions() {
        // A null bundle moves to the next handler and leaves the bar hidden.
        val none = Login(setOf("email")).apply { run(null) }
        assertEquals(1, none.flow.next)
        assertEquals(View.GONE, none.bar.visibility)
        // An openid request with an empty id token moves on without a result.
        val openid = Login(setOf("openid")).apply { run(bundle("openid", id = "1", token = "")) }
        assertEquals(1, openid.flow.next)
        assertNull(openid.flow.result)
        // Only public_profile is granted, so request.b shrinks to the missing email and the
        // handler passes it on as new_permissions.
        val partial = Login(setOf("email", "public_profile")).apply { run(bundle("public_profile", id = "1")) }
        assertEquals(1, partial.flow.next)
        assertEquals(setOf("email"), partial.request.b)
        assertEquals("email", partial.handler.extras["new_permissions"])
    }

    /**
     * Records preload callbacks as "ok <id>" or "fail <id> <code>", in arrival order.
     */
    private class Listener : ISudListenerPreloadMGPkg {
        val events = ArrayList<String>()
        override fun onPreloadSuccess(mgId: Long) { events.add("ok $mgId") }
        override fun onPreloadFailure(mgId: Long, code: Int, message: String?) { events.add("fail $mgId $code") }
    }

    /**
     * Creates a task for id 9 and registers it in its manager's map. A recording listener is
     * attached, and both loaders are given dir.
     */
    private fun preload(dir: File): Triple<Q.i_2, Listener, Q.k_2> {
        val manager = Q.k_2(null, 0, null, false)
        val task = Q.i_2(9L, Q.Loaders(W7.b(dir), Y7.c_2(dir)), Q.k_2(null, 0, manager, false))
        manager.b_2[9L] = task
        return Triple(task, Listener().also { task.b.add(it) }, manager)
    }

    @Test
    fun bEndsPreloadWhenInstalledAndOnceOnly() {
        val (task, listener, manager) = preload(app.cacheDir)
        val adapter = DispatchAdapter(0, task, GameInfo())
        // Calling b twice still reports success only once.
        adapter.b("u", true, false)
        adapter.b("u", true, false)
        assertEquals(listOf("ok 9"), listener.events)
        assertFalse(task.c)
        // Afterwards the task's listeners are gone, as is the manager's entry.
        assertTrue(task.b.isEmpty() && manager.b_2.isEmpty())
    }

    @Test
    fun bChecksOutEngine1And5PackagesAndFailsOtherEngines() {
        // The package is three bytes, and hash is set to the lowercase hex of their MD5 digest.
        val pkg = File(app.cacheDir, "game.zip").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val md5 = MessageDigest.getInstance("MD5").digest(pkg.readBytes()).joinToString("") { "%02x".format(it) }
        val dir = File(app.cacheDir, "pkgs").apply { mkdirs() }
        val (task, listener) = preload(dir)
        val info = GameInfo().apply { mgId = 9; engine = 1; eUrl = pkg.toURI().toString(); version = "3"; hash = md5 }
        // Engine 1 succeeds with one report carrying ret_code 0 and id "9". The package is stored
        // as <mgId>-<version>.pkg, which here is 9-3.pkg.
        DispatchAdapter(0, task, info).b("u", false, false)
        assertEquals(listOf("ok 9"), listener.events)
        assertEquals(0, task.reports.single().j["ret_code"])
        assertEquals("9", task.reports.single().g)
        assertTrue(File(dir, "9-3.pkg").exists())

        val (five, fiveListener) = preload(dir)
        // info is changed in place, so the engine-5 run reuses the same id, URL and hash, and dir
        // already holds 9-3.pkg from the run above.
        DispatchAdapter(0, five, info.apply { engine = 5 }).b("u", false, false)
        val (other, otherListener) = preload(dir)
        DispatchAdapter(0, other, info.apply { engine = 9 }).b("u", false, false)
        // Engine 5 succeeds like engine 1, while engine 9 fails with code -1.
        assertEquals(listOf("ok 9", "fail 9 -1"), fiveListener.events + otherListener.events)
    }

    @Test
    fun dPicksYuvOnlyWhenBothFlagsAndRebuildsOnlyOnChange() {
        val pipeline = Z0.e_2.Pipeline(null)
        val analyzer = Z0.e_2(pipeline)
        val oldStop = pipeline.d as AtomicBoolean
        // With both flags true, YUV is picked and the old pipeline's stop flag is set.
        DispatchAdapter(0, analyzer, J0.N0_2(J0.N0_2.Flag(true))).d(J0.l_2(true))
        assertEquals(b1.f.YUV, pipeline.n)
        assertTrue(oldStop.get())
        // The same flags again leave the format unchanged, so there is no rebuild and builds stays
        // at 1.
        DispatchAdapter(0, analyzer, J0.N0_2(J0.N0_2.Flag(true))).d(J0.l_2(true))
        assertEquals(1, pipeline.builds)
        // A false request flag switches back to DEFAULT and counts a second build.
        DispatchAdapter(0, analyzer, J0.N0_2(J0.N0_2.Flag(false))).d(J0.l_2(true))
        assertEquals(b1.f.DEFAULT, pipeline.n)
        assertEquals(2, pipeline.builds)
    }

    /**
     * Five formats: landscape 1920x1080, 1280x720 and 640x360, then -1x-1, then portrait 720x1280.
     */
    private val group = e2.Q_2(arrayOf(1920 to 1080, 1280 to 720, 640 to 360, -1 to -1, 720 to 1280).map { e2.Q_2.Format(it.first, it.second) }.toTypedArray())

    @Test
    fun eKind8KeepsFormatsNoLargerThanSmallestCoveringViewport() {
        val params = E2.j_2(1280, 720, true)
        // Group index 1 ends up in each info's a, and the per-format ints 10 to 14 end up in e.
        val infos = DispatchAdapter(8, params, intArrayOf(0, 5)).e(1, group, intArrayOf(10, 11, 12, 13, 14)).map { it as E2.q_2 }
        // 1280x720 is the smallest covering 98% of the viewport; the portrait one counts once rotated.
        assertEquals(listOf(false, true, true, false, true), infos.map { it.g })
        // The per-format values keep their positions, so the output order follows the group order.
        assertEquals(listOf(10, 11, 12, 13, 14), infos.map { it.e })
        // Every info also carries the 5 from the adapter's int array as f.
        assertTrue(infos.all { it.f == 5 && it.a == 1 })
    }

    @Test
    fun eWithoutViewportPassesAllAndOtherKindsPassThrough() {
        // Int.MAX_VALUE viewport sizes impose no limit, so every format is kept, even -1x-1.
        val unbounded = DispatchAdapter(8, E2.j_2(Int.MAX_VALUE, Int.MAX_VALUE, false), intArrayOf(0))
        assertTrue(unbounded.e(0, group, IntArray(5)).all { (it as E2.q_2).g })
        // A kind other than 8 builds n_2 infos that carry the adapter's argument as f and the
        // group index as a.
        val plain = DispatchAdapter(0, E2.j_2(1, 1, false), "en").e(2, group, intArrayOf(1, 2, 3, 4, 5)).map { it as E2.n_2 }
        assertEquals(listOf(1, 2, 3, 4, 5), plain.map { it.e })
        assertTrue(plain.all { it.f == "en" && it.a == 2 })
    }

    @Test
    fun fHandsSourceToObserver() {
        val seen = ArrayList<P0.g0_2>()
        val observer = object : P0.f0_2 { override fun f(observable: P0.g0_2) { seen.add(observable) } }
        val camera = J0.D0_2()
        val handle = Q.k_2(null, 0, null, false)
        // Both kinds hand the adapter's target to the observer, not the argument given to f. So
        // camera is seen first, then handle.
        DispatchAdapter(12, camera, observer).f(handle)
        DispatchAdapter(0, handle, observer).f(camera)
        assertEquals(listOf<Any>(camera, handle), seen)
    }

    @Test
    fun thenTaskClearsPendingKeyRecordsFetchStatusAndFetches() {
        // Kind 22 removes the adapter's key from b, leaves other keys, and returns the given task
        // itself.
        val dedup = com.google.firebase.messaging.j_2().apply { b["k"] = "pending"; b["j"] = "other" }
        val done = Tasks.forResult<Any?>(1)
        assertSame(done, DispatchAdapter(22, dedup, "k").then(done))
        assertEquals(setOf("j"), dedup.b.keys)

        val fetch = g6.g_2(app, mapOf("color" to "red"))
        val prefs = fetch.h.a
        // Kind 28 with a successful task records status -1 and the Date's millis as the fetch
        // time.
        DispatchAdapter(28, fetch, Date(1234)).then(done)
        assertEquals(-1 to 1234L, prefs.getInt("last_fetch_status", 0) to prefs.getLong("last_fetch_time_in_millis", 0))
        // A failure of type f6.e_2 records status 2, while any other failure records 1.
        DispatchAdapter(28, fetch, null).then(Tasks.forException(f6.e_2("throttled")))
        assertEquals(2, prefs.getInt("last_fetch_status", 0))
        DispatchAdapter(28, fetch, null).then(Tasks.forException(IllegalStateException()))
        assertEquals(1, prefs.getInt("last_fetch_status", 0))

        val fresh = g6.g_2(app, mapOf("color" to "red")).apply { h.a.edit().clear().commit() }
        // Kind 0 on a fresh instance with cleared preferences starts a fetch. Its result holds the
        // map given to the constructor, and the adapter's header map is stored.
        val fetched = DispatchAdapter(0, fresh, hashMapOf("h" to "v")).then(done) as com.google.android.gms.tasks.Task<*>
        assertEquals(mapOf("color" to "red"), (fetched.result as g6.d_2).a)
        assertEquals(mapOf("h" to "v"), fresh.headers)
    }

    @Test
    fun createMakesLibraryVersionFromContainerContext() {
        // The adapter's string becomes the version's name, and the app's targetSdkVersion, as
        // text, becomes its version.
        val version = DispatchAdapter(0, "fire-core", e6.d_2()).create(h5.o_2(mapOf(Context::class.java to app))) as e6.a_2
        assertEquals("fire-core", version.a)
        assertEquals(app.applicationInfo.targetSdkVersion.toString(), version.b)
    }

    @Test
    fun applyKinds1And3RunStepAndWaitForScreenFlash() {
        var fired = false
        val step = C0.r0()
        // Kind 1 prepares the step and runs the callback, then returns a future that is already
        // done.
        assertTrue(DispatchAdapter(1, step, J0.J0_2 { fired = true }).apply(null).isDone)
        assertTrue(step.prepared && fired)

        val signal = t1.l_2()
        // Kind 3 returns a future that stays pending until the signal's b() is called, and then it
        // resolves to null.
        val wait = DispatchAdapter(3, C0.b0(Executors.newSingleThreadScheduledExecutor()), signal).apply(null)
        assertFalse(wait.isDone)
        signal.b()
        assertNull(wait.get())
    }

    @Test
    fun applyKind5FailsOnNoSurfaceOrClosedSurface() {
        val output = C0.Y0_2()
        // Kind 5 fails an empty surface list with IllegalArgumentException.
        assertTrue(cause(DispatchAdapter(5, output, null).apply(emptyList<Any>())) is IllegalArgumentException)
        val closed = P0.W_2()
        // A null at index 1 fails with V_2, whose a is the adapter's entry at the same index, the
        // closed one.
        val failure = cause(DispatchAdapter(5, output, arrayListOf(P0.W_2(), closed)).apply(listOf("s", null))) as P0.V_2
        assertSame(closed, failure.a)
        // A list without nulls is passed through unchanged.
        assertEquals(listOf("s", "t"), DispatchAdapter(5, output, null).apply(listOf("s", "t")).get())
    }

    @Test
    fun applyDefaultTakesPictureWithDefaultsOrFailsWithoutPipeline() {
        val pipeline = Z0.e_2.Pipeline(null).apply { n = b1.f.YUV }
        pipeline.c = Z0.e_2(pipeline)
        val node = P0.a_2(Q4.j_2(d1.d_2(pipeline), 0))
        // With no options set, the shot uses quality 100, rotation 0 and the pipeline's format.
        val shot = DispatchAdapter(0, node, arrayListOf(P0.N_2(P0.N_2.Options(emptyMap())))).apply(null).get() as Z0.e_2.Shot
        assertEquals(listOf<Any?>(100, 0, b1.f.YUV), listOf(shot.quality, shot.rotation, shot.format))
        // Options keyed j and i override quality and rotation.
        val options = P0.N_2.Options(mapOf(P0.N_2.j to 80, P0.N_2.i to 90))
        val set = DispatchAdapter(0, node, arrayListOf(P0.N_2(options))).apply(null).get() as Z0.e_2.Shot
        assertEquals(80 to 90, set.quality to set.rotation)
        val notReady = P0.a_2(Q4.j_2(d1.d_2(null), 0))
        // Without a pipeline the future fails with this message.
        assertEquals("Failed to take picture: pipeline is not ready.", cause(DispatchAdapter(0, notReady, arrayListOf(P0.N_2(options))).apply(null)).message)
        // An empty list fails at once on the caller, rather than through the future.
        assertThrows(IndexOutOfBoundsException::class.java) { DispatchAdapter(0, node, ArrayList<Any>()).apply(null) }
    }

    @Test
    fun gStartsDetectionOnceOnlyWhenEnabledAndTracking() {
        // Resets the global flags so the result does not depend on earlier tests.
        g4.d_2.h = false
        g4.d_2.a.started.clear()
        c4.J_2.g.b = true
        DispatchAdapter(0, v4.u_2(false), "app").g()
        // A u_2 built with false starts nothing.
        assertFalse(g4.d_2.h)
        DispatchAdapter(0, v4.u_2(true), "app").g()
        DispatchAdapter(0, v4.u_2(true), "app").g()
        // Waits until a task queued on the executor from c4.u_2.c() has run before checking what
        // was started.
        val latch = CountDownLatch(1)
        c4.u_2.c().execute { latch.countDown() }
        latch.await()
        // Two enabled calls start detection for "app" only once.
        assertEquals(listOf<String?>("app"), g4.d_2.a.started)
        // Puts back the flag that was set at the start.
        c4.J_2.g.b = false
    }

    @Test
    fun onCompleteFinishesMessageIntent() {
        val service = com.google.firebase.messaging.g_2()
        val intent = Intent("msg")
        // A completed task finishes exactly the adapter's intent on the service.
        DispatchAdapter(0, service, intent).onComplete(Tasks.forResult(null))
        assertSame(intent, service.finished.single())
    }

    @Test
    fun sKinds2To11ScheduleTheirWorkAndNameIt() {
        val flash = C0.b0(Executors.newSingleThreadScheduledExecutor())
        var ready = false
        // Kind 2 completes only after main-looper work runs. That work sets flash.a and runs the
        // runnable held in the reference.
        val f2 = z8.a_2.l(DispatchAdapter(2, flash, AtomicReference(Runnable { ready = true })))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(f2.isDone && flash.a && ready)

        val focus = C0.G0_2(direct)
        val action = J0.K_2()
        // Kind 4 resolves to the adapter's argument.
        assertSame(action, z8.a_2.l(DispatchAdapter(4, focus, action)).get())
        val zoom = B2.r_2(S0.i_2(direct))
        val state = U0.b(2f)
        // Kind 6 stores the given zoom state in d.
        z8.a_2.l(DispatchAdapter(6, zoom, state)).get()
        assertSame(state, zoom.d)

        val camera = J0.z_2(direct)
        // Kind 11 stores the context on the camera and resolves to null.
        assertNull(z8.a_2.l(DispatchAdapter(11, camera, app)).get())
        assertSame(app, camera.context)

        val completer = t1.i_2<Any?>()
        // s returns a tag that depends on the kind.
        assertEquals("CameraX initInternal", DispatchAdapter(11, J0.z_2(direct), app).s(completer))
        assertEquals("OnScreenFlashStart", DispatchAdapter(2, flash, null).s(completer))
    }

    @Test
    fun sKind13StoresCompleterAndDefaultAwaitsStreamUpdateUnlessCancelled() {
        val request = J0.N0_2(J0.N0_2.Flag(false))
        val ref = AtomicReference<Any?>()
        val completer = t1.i_2<Any?>()
        // Kind 13 stores the completer in the AtomicReference and builds the tag from the
        // request's hashCode.
        assertEquals("SurfaceRequest-surface-recreation(${request.hashCode()})", DispatchAdapter(13, request, ref).s(completer))
        assertSame(completer, ref.get())

        val options = P0.z0_2(P0.z0_2.Stream())
        val update = t1.i_2<Any?>()
        val tag = DispatchAdapter(0, options, options).s(update)
        // The tag embeds the completer's hashCode in hex, and the same hash is stored under the
        // stream-update key.
        assertEquals(String.format("androidx.camera.video.VideoCapture.streamUpdate[0x%x]", update.hashCode()), tag)
        assertEquals(update.hashCode(), options.b_2.g.a["androidx.camera.video.VideoCapture.streamUpdate"])
        // Calling c completes the future with the value and removes the listener.
        options.b_2.c("info")
        assertEquals("info", update.future.get())
        assertTrue(options.b_2.listeners.isEmpty())

        val cancelled = t1.i_2<Any?>()
        DispatchAdapter(0, options, options).s(cancelled)
        // Cancelling the future also removes the listener.
        cancelled.future.cancel(false)
        assertTrue(options.b_2.listeners.isEmpty())
    }

    @Test
    fun thenResultCachesContainerTask() {
        val handler = g6.c_2()
        val container = g6.d_2(emptyMap(), Date())
        // then returns a task whose result is the container. It also caches, in handler.c, a
        // separate task with the same result.
        val task = DispatchAdapter(0, handler, container).then(container as Any?)
        assertSame(container, task.result)
        assertSame(container, handler.c!!.result)
        assertFalse(task === handler.c)
    }
}
