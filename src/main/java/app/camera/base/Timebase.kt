package app.camera.base

/** The clock a stream's timestamps come from. */
enum class Timebase { UPTIME, REALTIME }
