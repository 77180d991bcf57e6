package config

/** The app as the SDK's services know it. */
class AppInfo(@JvmField val appId: String)
