package core

import tracking.PeriodQueueTracker

/** The player's analytics side: [collector] follows the player's period queue. */
class PlayerController(@JvmField val collector: Collector) {
    class Collector(@JvmField val player: Player) {
        @JvmField
        val queueTracker = PeriodQueueTracker()
    }
}

/** The periods a player holds, in order, by uid. */
class Timeline(@JvmField val periodUids: List<Any>) {
    fun indexOf(uid: Any?): Int = periodUids.indexOf(uid)

    /** Fills [period] with the period at [index] and returns it. */
    fun getPeriod(index: Int, period: Period): Period {
        period.uid = periodUids[index]
        period.index = index
        return period
    }

    class Period {
        @JvmField
        var uid: Any? = null

        @JvmField
        var index = -1
    }
}

/** The player's state as the tracker reads it: its timeline and the period it is playing. */
class Player(@JvmField var timeline: Timeline, @JvmField var currentPeriodIndex: Int) {
    fun currentTimeline(): Timeline = timeline
}
