package app.firebase

/** A Firebase app as the core plugin reports it: its name, options and data-collection flag. */
class AppHandle(
    @JvmField val name: String,
    @JvmField val options: Map<String, String?>,
    @JvmField val dataCollectionEnabled: Boolean,
)
