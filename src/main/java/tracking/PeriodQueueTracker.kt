package tracking

import app.camera.QueueEntry
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import core.Player
import core.Timeline

/** Follows the player's period queue: the playing, reading and current entries and each entry's timeline. */
class PeriodQueueTracker {
    @JvmField
    var queue: ImmutableList<QueueEntry> = ImmutableList.of()

    @JvmField
    var playing: QueueEntry? = null

    @JvmField
    var reading: QueueEntry? = null

    @JvmField
    var current: QueueEntry? = null

    /** Scratch period, filled by [findCurrent]. */
    @JvmField
    val period = Timeline.Period()

    /** The timeline each known entry's period is found in. */
    @JvmField
    var timelines: ImmutableMap<QueueEntry, Timeline> = ImmutableMap.of()

    /** Keeps the playing, reading, current and queued entries whose period is in [timeline]. */
    fun updateTimelines(timeline: Timeline) {
        val builder = LinkedHashMap<QueueEntry, Timeline>()
        for (entry in listOfNotNull(playing, reading, current) + queue) {
            if (timeline.indexOf(entry.periodUid) >= 0) builder[entry] = timeline
        }
        timelines = ImmutableMap.copyOf(builder)
    }

    companion object {
        /**
         * The entry of the period the player is playing: the first queued entry with that period's uid, else
         * [playing] when it has that uid, else null (also for an empty timeline).
         */
        @JvmStatic
        fun findCurrent(player: Player, queue: ImmutableList<QueueEntry>, playing: QueueEntry?, period: Timeline.Period): QueueEntry? {
            val timeline = player.currentTimeline()
            if (player.currentPeriodIndex !in timeline.periodUids.indices) return null
            val uid = timeline.getPeriod(player.currentPeriodIndex, period).uid
            return queue.firstOrNull { it.periodUid == uid } ?: playing?.takeIf { it.periodUid == uid }
        }
    }
}
