package app.camera

import app.async.FutureAdapter
import app.concurrent.Completer
import app.encoder.EncoderConfig
import app.transport.TransportContext
import app.transport.TransportEvent
import app.transport.scheduling.EventScheduler
import app.transport.store.EventStore
import app.video.Recording
import java.util.concurrent.Callable

/**
 * A task chosen by kind. Kind 3 is a critical section of the event store: it persists the event
 * for its context. Kind 10 launches an encoder session: it creates the encoder for the config and
 * completes with it, or fails with the factory's error.
 */
class TaggedTask(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Callable<Any?>, FutureAdapter.Resolver {
    override fun call(): Any? {
        check(kind == 3) { "Kind $kind is not a critical section" }
        val scheduler = owner as EventScheduler
        (scheduler.guard as EventStore).persist(first as TransportContext, second as TransportEvent)
        return null
    }

    override fun attachCompleter(completer: Completer): Any? {
        val session = owner as Recording
        try {
            val encoder = session.encoderFactory.createEncoder(session.executor, second as EncoderConfig)
            session.encoder = encoder
            completer.set(encoder)
        } catch (e: Exception) {
            completer.setException(e)
        }
        return "ConfigureEncoderFuture $session"
    }
}
