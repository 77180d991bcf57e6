/*
 * Checks when PlayerTextureView passes touches to the player's touch listeners: with ended false
 * and an unready media source the touch is dropped, while a ready source or ended playback
 * delivers it.
 */
package app.video

import android.view.MotionEvent
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quavivio.decode.MediaSource
import quavivio.decode.Player

@RunWith(RobolectricTestRunner::class)
class PlayerTextureViewTest {
    @Test
    fun touchesReachListenersOnlyWhenEndedOrSourceReady() {
        val view = PlayerTextureView(RuntimeEnvironment.getApplication(), null, 0)
        val touches = ArrayList<MotionEvent>()
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        // No player is attached yet; the test only needs this dispatch to finish without throwing.
        view.dispatchTouchEvent(event)

        val player = Player(null)
        player.touchListenerSet!!.listeners.add { touches.add(it); true }
        view.player = player
        player.ended = false
        player.mediaSource = MediaSource(File("a"))
        view.dispatchTouchEvent(event)
        assertEquals(0, touches.size)

        player.mediaSource!!.ready = true
        view.dispatchTouchEvent(event)
        player.mediaSource = null
        player.ended = true
        view.dispatchTouchEvent(event)
        assertEquals(listOf(event, event), touches)
    }
}
