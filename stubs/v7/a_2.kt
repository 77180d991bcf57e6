// Stand-in for the animation player's listener: the player reports config, start, frames, end, teardown and errors.
package v7

import quavivio.decode.VideoInfo

interface a_2 {
    /** Config read; answers whether playback goes on. */
    fun g(config: VideoInfo): Boolean

    fun o()

    fun b(frameIndex: Int, config: VideoInfo?)

    fun c()

    fun d()

    fun l(errorType: Int, errorMsg: String?)
}
