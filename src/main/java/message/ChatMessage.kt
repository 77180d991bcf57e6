package message

/** A chat message sent into a game room, with the speech recognizer's timings when it came from speech. */
class ChatMessage(
    @JvmField val gameId: String?,
    @JvmField val roomId: String?,
    @JvmField val uid: String?,
    @JvmField val nickname: String?,
    @JvmField val content: String?,
    @JvmField val metrics: AsrMetrics? = null,
)

/** Speech recognizer timings, in milliseconds, and its log id. */
class AsrMetrics(
    @JvmField val asrDuration: Long,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long,
    @JvmField val audioStartTime: Long,
    @JvmField val audioEndTime: Long,
    @JvmField val logId: String?,
)
