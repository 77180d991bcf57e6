/*
 * Forwards every touch to the attached player's touch listeners, gated on the player's state, then
 * lets TextureView dispatch it as usual.
 */
package app.video

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import quavivio.decode.Player

class PlayerTextureView : TextureView {
    /**
     * While null, touches skip forwarding entirely.
     */
    var player: Player? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        player?.let {
            // Touches are only forwarded to the player's listeners once it has ended or its source is ready
            if (it.ended || it.mediaSource?.ready == true) {
                // A null event or listener set skips forwarding.
                event?.let { e ->
                    it.touchListenerSet?.let { set ->
                        set.listeners.forEach { listener ->
                            listener.onTouchEvent(e)
                        }
                    }
                }
            }
        }
        // Listener results are discarded; only the default dispatch decides consumption.
        return super.dispatchTouchEvent(event)
    }
}
