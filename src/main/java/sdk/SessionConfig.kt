package sdk

/** The session's server settings: the endpoints it was given at login. */
class SessionConfig(@JvmField val endpoints: Endpoints?) {
    /** Server addresses; [messageUrl] takes chat messages. */
    class Endpoints(@JvmField val messageUrl: String?)
}
