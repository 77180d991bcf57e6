package app.asr.model

/** A recognition answer from the ASR backend: its code and message. */
class AsrResponse(@JvmField val code: Int, @JvmField val message: Any?)
