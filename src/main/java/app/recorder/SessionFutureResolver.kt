package app.recorder

import app.async.FutureAdapter
import app.concurrent.Completer
import app.video.Recording

/** Keeps the completer of a session's future: kind 0 the ready-to-release one, 1 the released one. */
class SessionFutureResolver(private val session: Recording, private val kind: Int) : FutureAdapter.Resolver {
    override fun attachCompleter(completer: Completer): Any? {
        if (kind == 0) session.readyCompleter = completer else session.releasedCompleter = completer
        return (if (kind == 0) "ReadyToReleaseFuture " else "ReleasedFuture ") + session
    }
}
