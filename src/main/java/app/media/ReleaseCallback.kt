package app.media

import app.camera.DispatchTask
import app.function.Consumer

/** Kind 1 releases a surface ([first]) and its texture ([second]) once the camera is done (DispatchTask 5). */
class ReleaseCallback(private val kind: Int, private val first: Any?, private val second: Any?) : Consumer {
    override fun accept(message: Any?) {
        if (kind == 1) DispatchTask(5, first, second).run()
    }
}
