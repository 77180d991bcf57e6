package app.feature

/** A camera feature setting: its type and the value asked for. */
data class Feature(val featureType: Int, val value: Any?)
