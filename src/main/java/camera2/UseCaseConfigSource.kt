package camera2

/** The core config factory: default options for each capture type. */
fun interface UseCaseConfigSource {
    fun optionsFor(captureType: Int): Map<String, Any?>
}
