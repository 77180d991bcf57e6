package app.compat

import android.hardware.camera2.CameraCharacteristics

/** A camera's characteristics; each key is read from the camera once and kept. */
class CharacteristicsCompat(private val characteristics: CameraCharacteristics) {
    private val cache = HashMap<CameraCharacteristics.Key<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun get(key: CameraCharacteristics.Key<*>): Any? = synchronized(cache) {
        if (cache.containsKey(key)) cache[key] else characteristics.get(key as CameraCharacteristics.Key<Any>).also { cache[key] = it }
    }
}
