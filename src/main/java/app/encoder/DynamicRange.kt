package app.encoder

/** A video dynamic range: its encoding (1 SDR, 3 HLG) and bit depth. */
class DynamicRange(@JvmField val encoding: Int, @JvmField val bitDepth: Int) {
    val isHdr: Boolean get() = encoding != 1

    companion object {
        @JvmField val SDR = DynamicRange(1, 8)
    }
}
