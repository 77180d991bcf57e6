package app.camera

import tech.sud.gip.core.ISudListenerPreloadMGPkg

/** The game package preload: its task and the handle its loaders and waiters go through. */
object Q {
    /**
     * Preloads game [a]'s package for listeners [b] while [c] (running) is set. [e] holds the
     * loaders by engine, [h] the handle of the manager whose waiting map lists this task.
     */
    class i_2(@JvmField val a: Long, @JvmField val e: Loaders, @JvmField val h: k_2?) {
        @JvmField val b = ArrayList<ISudListenerPreloadMGPkg>()
        @JvmField @Volatile var c = true

        /** Reports sent for this task, in order. */
        @JvmField val reports = ArrayList<L8.a_2>()

        /** Ends the task with failure [code]: listeners are told once, then cleared. */
        fun a(code: Int, msg: String?) {
            if (!c) return
            c = false
            for (listener in b) listener.onPreloadFailure(a, code, msg)
            finish()
        }

        /** Ends the task with the package ready. */
        fun d() {
            if (!c) return
            c = false
            for (listener in b) listener.onPreloadSuccess(a)
            finish()
        }

        private fun finish() {
            b.clear()
            ((h?.b as k_2?)?.b_2)?.remove(a)
        }

        companion object {
            @JvmField val i = "SudGamePkgPreloadTask"
        }
    }

    /** The loaders: [b_2] for engine 1, [c] for engine 5. */
    class Loaders(@JvmField val b_2: Any?, @JvmField val c: Any?)

    /**
     * A handle on preload work. Kind 22 is a package checkout for task [a]: its result goes into
     * report [b] and ends the task. Any handle is an observable, and [b_2] is its waiting map.
     */
    class k_2(@JvmField val a: Any?, @JvmField val kind: Int, @JvmField val b: Any?, flag: Boolean) :
        P0.g0_2, W7.b.Listener {
        @JvmField val b_2 = HashMap<Any?, Any?>()
        @JvmField var c = flag

        override fun onLoaded(path: String) = result(0, path)

        override fun onFailed(code: Int, msg: String?) = result(code, msg)

        private fun result(code: Int, msg: String?) {
            val task = a as i_2
            val report = b as L8.a_2
            report.j["ret_code"] = code
            report.j["ret_msg"] = msg
            task.reports.add(report)
            if (code == 0) task.d() else task.a(code, msg)
        }
    }
}
