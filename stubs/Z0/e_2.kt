// Stand-in for the camera library's image analyzer and its processing pipeline.
package Z0

import java.util.concurrent.atomic.AtomicBoolean

/** An analyzer over pipeline [a]; it takes pictures at the pipeline's output format. */
class e_2(@JvmField val a: Pipeline) {
    /** A pipeline for [c]: [d] its worker's stop flag, [f_2] its worker thread, [n] its output format. */
    class Pipeline(@JvmField var c: Any?) {
        @JvmField var d: Any? = AtomicBoolean(false)
        @JvmField var f_2: Any? = null
        @JvmField var n: Any? = null
        @JvmField var builds = 0

        /** Rebuilds the pipeline for [config], with a new stop flag and no worker yet. */
        fun m(config: Any?) {
            c = config
            d = AtomicBoolean(false)
            f_2 = null
            builds++
        }
    }

    /** A picture taken: its JPEG quality, rotation and format. */
    class Shot(@JvmField val quality: Int, @JvmField val rotation: Int, @JvmField val format: Any?)

    fun b(quality: Int, rotation: Int): Shot = Shot(quality, rotation, a.n)
}
