// Stand-in for the camera library's controls (screen flash, focus, zoom, capture) and the login "me" callback.
package C0

import android.os.Bundle
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import org.json.JSONObject
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** Kind 3: puts the looked-up user id into [result] and completes the login [request] with it. */
class C_2(
    private val result: Bundle,
    @JvmField val kind: Int,
    private val handler: D4.q_2,
    private val request: D4.u_2,
) : v4.I_2.a {
    override fun a(user: JSONObject) {
        result.putString("com.facebook.platform.extra.USER_ID", user.optString("id"))
        handler.m(request, result)
    }

    override fun b(error: Exception) {
        handler.d().j(error.message)
    }
}

/** Focus and metering control: works on executor [b]; [a] is the action started last. */
class G0_2(@JvmField val b: Executor) {
    @JvmField
    var a: Any? = null
}

/** A capture session's surface output. */
class Y0_2

/**
 * The work each operation schedules: kind 0 turns the screen flash on and sends its ready callback,
 * kind 1 starts focus and metering, kind 2 sets the zoom, kind 24 closes a stream update listener.
 */
class a0_2(private val a: Any?, @JvmField val kind: Int, private val b: Any?, private val c: Any?) : Runnable {
    constructor(a: Any?, b: Any?, c: Any?, kind: Int) : this(a, kind, b, c)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                (a as b0).a = true
                ((b as AtomicReference<*>?)?.getAndSet(null) as Runnable?)?.run()
                (c as t1.i_2<Any?>?)?.b(null)
            }
            1 -> {
                (a as G0_2).a = c
                (b as t1.i_2<Any?>?)?.b(c)
            }
            2 -> {
                (a as B2.r_2).d = c
                (b as t1.i_2<Any?>?)?.b(null)
            }
            else -> if ((a as AtomicBoolean).compareAndSet(false, true)) {
                (b as P0.z0_2).b_2.a(c as f1.N_2)
            }
        }
    }
}

/** Screen flash control: its timeouts run on [c]; [a] is whether the flash is on. */
class b0(@JvmField val c: ScheduledExecutorService) {
    @JvmField
    var a = false
}

/** Takes a picture through [analyzer] with the given JPEG quality and rotation. */
class j_2(private val quality: Int, private val rotation: Int, private val analyzer: Z0.e_2?) : t1.j_2 {
    override fun s(completer: t1.i_2<Any?>?): Any {
        if (analyzer == null) {
            completer?.c(IllegalStateException("No analyzer"))
        } else {
            completer?.b(analyzer.b(quality, rotation))
        }
        return "takePicture"
    }
}

/** A pipeline step that must be prepared ([b]) before it runs ([n]). */
class r0 {
    @JvmField
    var prepared = false

    fun b() {
        prepared = true
    }

    fun n(): ListenableFuture<Any?> =
        if (prepared) Futures.immediateFuture(null) else Futures.immediateFailedFuture(IllegalStateException("Step not prepared"))
}
