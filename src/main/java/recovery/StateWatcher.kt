package recovery

/** Watches [camera] and resumes it when it waits in its pending state (kind 17). */
class StateWatcher(@JvmField val camera: Any)
