package engines

import camera2.TaskHandle
import packages.PreloadKind
import java.io.File

/** Loads a game engine core from its path; the handle gets 0 and the path, or -2 when it is missing. */
open class EngineLoader(@JvmField val name: String) {
    open fun load(kind: PreloadKind, corePath: String, callback: TaskHandle) {
        val core = File(corePath)
        if (core.exists()) callback.onResult(0, "$name $kind loaded", core.absolutePath)
        else callback.onResult(-2, "$name core not found: $corePath", null)
    }
}
