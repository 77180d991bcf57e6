package preload

import callback.ResultCallback
import engines.EngineLoader
import reports.ReportEvent
import runtimes.RuntimeLoader
import tech.sud.gip.core.GameInfo

/** Preloads a game's core: running until the core is ready or it fails, its reports kept in order. */
class PreloadTask(@JvmField val loaders: Pair<EngineLoader, RuntimeLoader>, private val listener: ResultCallback) {
    @Volatile @JvmField var running = true
    @JvmField val reports = ArrayList<ReportEvent>()

    fun onCoreReady(game: GameInfo) {
        if (!running) return
        running = false
        listener.onSuccess(game.mgId.toString())
    }

    fun fail(code: Int, msg: String?) {
        if (!running) return
        running = false
        listener.onFailure(code, msg)
    }

    companion object {
        const val TAG = "SudGamePkgPreloadTask"
    }
}
