package app.audio

/** An audio source that records through one AudioStream. */
class AudioRecorderSource(@JvmField val stream: AudioStream)
