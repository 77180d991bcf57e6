package scheduling

import app.transport.store.EventStore
import clocks.UptimeClock
import clocks.WallClock
import lazyref.LazyValue

/** How uploads are scheduled: the base delay and the longest delay allowed, in milliseconds. */
data class SchedulerConfigs(val delta: Long, val maxAllowedDelay: Long) {
    companion object {
        @JvmField val DEFAULT = SchedulerConfigs(30_000L, 86_400_000L)
    }
}

/** What a scheduler is built from: its clocks, its config, the event store and its lazily made work scheduler. */
data class SchedulerSetup(
    val wallClock: WallClock,
    val uptimeClock: UptimeClock,
    val config: SchedulerConfigs,
    val eventStore: EventStore,
    val workScheduler: LazyValue,
)
