package app.config

/** The values of one fetched config, with the time it was fetched. */
class ConfigSnapshot(@JvmField val values: Map<String, String>, @JvmField val fetchTimeMillis: Long)
