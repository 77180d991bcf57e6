package camera2

import preload.PreloadTask
import reports.ReportEvent
import tech.sud.gip.core.GameInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A handle on pending work: a cancel flag and its scheduled future (a timer), or, kind 16, a core
 * load for a preload task whose result is recorded in the report and ends the task.
 */
class TaskHandle(
    private val kind: Int,
    private val target: Any?,
    private val info: Any?,
    private val event: Any?,
    cancelled: Boolean,
) {
    @JvmField val flag = AtomicBoolean(cancelled)
    @JvmField var future: Any? = null

    fun onResult(code: Int, msg: String?, data: Any?) {
        val task = target as PreloadTask
        val report = event as ReportEvent
        report.extras["ret_code"] = code
        report.extras["ret_msg"] = msg
        task.reports.add(report)
        if (code == 0) task.onCoreReady(info as GameInfo) else task.fail(code, msg)
    }
}
