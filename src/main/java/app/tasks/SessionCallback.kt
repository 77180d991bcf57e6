package app.tasks

import app.video.Recording
import com.google.common.util.concurrent.FutureCallback

/**
 * The launch outcome of an encoder session (tag 19): success makes it ready (state 4); failure
 * releases it (state 5), failing its ready-to-release future and completing its released one.
 */
class SessionCallback(private val session: Recording, @JvmField val tag: Int) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        session.state = 4
    }

    override fun onFailure(t: Throwable) {
        session.state = 5
        session.readyCompleter?.setException(t)
        session.releasedCompleter?.set(null)
    }
}
