/*
 * Drives a TaggedHolder that wraps a PlayerWrapper against Robolectric's shadow MediaPlayer, and
 * checks both the player's state and the events sent to Dart. Each test builds its holder through
 * player(), which registers a fake media file and attaches an EventStreamHandler to the "audio"
 * channel of a recording messenger. events() then reads the argument maps back in send order. The
 * main looper must be idled after prepare and seek so that queued callbacks run. Only events sent
 * after listenFromDart appear in the recorded list.
 */
package app.multi.wrapper

import android.media.*
import android.os.Looper
import audio.context.AudioContextAndroid
import audio.context.EventStreamHandler
import contexts.ContextHolder
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers.getField
import player.PlayerWrapper
import sources.AudioSource

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TaggedHolderPlayerTest.RatedPlayer::class])
class TaggedHolderPlayerTest {
    /** The device's player: a non-zero playback speed starts playback, as MediaPlayer documents. */
    @Implements(MediaPlayer::class)
    class RatedPlayer : ShadowMediaPlayer() {
        /**
         * Starts as default PlaybackParams and holds whatever the code under test last set, so
         * getPlaybackParams reads that value back.
         */
        private var params = PlaybackParams()
        @Implementation fun getPlaybackParams() = params
        /**
         * A zero speed only stores the params, while any positive speed also starts the shadow
         * player, so a resume done through setPlaybackParams still makes isPlaying true.
         */
        @Implementation fun setPlaybackParams(value: PlaybackParams) { params = value; if (value.speed > 0f) start() }
    }

    /**
     * Records every message sent to Dart: events() reads its sentToDart list, and listenFromDart
     * opens the "audio" stream.
     */
    private val messenger = BinaryMessenger()
    private val settings = AudioContextAndroid(AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_MEDIA, 1, 0, false, true)

    private fun player(path: String, duration: Int): TaggedHolder {
        // Registers the path with the shadow player, using the given duration in milliseconds and
        // no preparation delay, so that setting it as the data source and preparing it succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), MediaInfo(duration, 0))
        val events = EventStreamHandler(EventChannel(messenger, "audio"))
        val holder = TaggedHolder(PlayerWrapper(ContextHolder(RuntimeEnvironment.getApplication()), events, settings))
        holder.setDataSourceFrom(AudioSource(path))
        return holder
    }

    private fun events() = messenger.sentToDart.map { it.arguments }

    @Test
    fun playerDrivesTheMediaPlayerAndReportsItsEvents() {
        val holder = player("/music/song.mp3", 5000)
        // primary exposes the MediaPlayer that the wrapper drives, so assertions can read its
        // shadow directly.
        val mp = holder.primary as MediaPlayer
        holder.prepare()
        shadowOf(Looper.getMainLooper()).idle()
        // Listening starts only after prepare has been idled, so the prepare-time events are
        // absent from the list checked at the end.
        messenger.listenFromDart("audio", null)

        holder.setAudioAttributes(settings)
        // Applying the attributes leaves a wake lock that the power manager shadow records.
        assertNotNull(ShadowPowerManager.getLatestWakeLock())
        holder.setLooping(true)
        holder.setVolume(0.5f, 0.25f)
        holder.start()
        holder.seekTo(1200)
        // Seek completion arrives through the main looper, so idling is needed before
        // onSeekComplete is recorded and the position reads 1200.
        shadowOf(Looper.getMainLooper()).idle()
        // leftVolume is 0.5 because the first setVolume argument is the left channel.
        assertTrue(mp.isLooping && mp.isPlaying && shadowOf(mp).leftVolume == 0.5f)
        assertEquals(1200, holder.getPosition())
        assertTrue(holder.getDuration() == 5000 && !holder.isEmpty())
        holder.pause()
        assertFalse(mp.isPlaying)
        holder.stop()
        shadowOf(mp).invokeCompletionListener()
        // The buffering listener is read from the player's private field by reflection and called
        // with 40, which must appear as an onBuffering event carrying value 40.
        getField<MediaPlayer.OnBufferingUpdateListener>(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 40)
        shadowOf(mp).invokeErrorListener(1, 2)
        holder.release()
        assertEquals("[{event=audio.onSeekComplete}, {event=audio.onComplete}, {value=40, event=audio.onBuffering}, {code=1, extra=2, event=audio.onError}]", "${events()}")
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).state)
    }

    @Test
    fun eventsCarryTheirKeyLastAndUnknownDurationIsEmpty() {
        // A duration of -1 stands for a stream whose length is unknown.
        val holder = player("/music/stream.mp3", -1)
        messenger.listenFromDart("audio", null)
        holder.prepare()
        shadowOf(Looper.getMainLooper()).idle()
        // For that duration, getDuration returns null and isEmpty is true, while the onDuration
        // event below carries 0.
        assertTrue(holder.getDuration() == null && holder.isEmpty())
        // Each event map lists its payload first and the event key last.
        assertEquals("[{value=0, event=audio.onDuration}, {value=true, event=audio.onPrepared}]", "${events()}")
        assertEquals(AudioAttributes.USAGE_MEDIA, settings.toAudioAttributes().usage)
    }
}
