/*
 * Checks that EventStreamHandler forwards events on the "audio/events" channel only between Dart's
 * listen and cancel, and drops them at other times. It also checks that each forwarded map gets an
 * "event" entry holding the method name, placed after the caller's own keys.
 */
package audio.context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventStreamHandlerTest {
    @Test
    fun eventsReachDartOnlyWhileListeningWithEventKeyLast() {
        val messenger = BinaryMessenger()
        val handler = EventStreamHandler(EventChannel(messenger, "audio/events"))
        // No listener exists yet, so this event never reaches the messenger.
        handler.sendEvent("audio.onPrepared", hashMapOf("value" to true))
        assertEquals(0, messenger.sentToDart.size)

        messenger.listenFromDart("audio/events", null)
        handler.sendEvent("audio.onDuration", hashMapOf("value" to 1200))
        assertEquals(listOf("value", "event"), (messenger.sentToDart.last().arguments as Map<*, *>).keys.toList())
        // A caller's own "event" entry is replaced by the method name.
        handler.sendEvent("audio.onSeek", hashMapOf("event" to "stale"))
        assertEquals(mapOf("event" to "audio.onSeek"), messenger.sentToDart.last().arguments)

        messenger.cancelFromDart("audio/events", null)
        handler.sendEvent("audio.onComplete", hashMapOf())
        // Two sends got through; the one after cancel was dropped.
        assertEquals(2, messenger.sentToDart.size)
    }
}
