package app.encoder

/**
 * The color data space of an encoder's input: standard, transfer and range as MediaFormat names
 * them. ENCODER_DEFAULT leaves the choice to the codec; UNSPECIFIED sets none of the three.
 */
class DataSpace(@JvmField val standard: Int, @JvmField val transfer: Int, @JvmField val range: Int) {
    companion object {
        @JvmField
        val ENCODER_DEFAULT = DataSpace(-1, -1, -1)

        @JvmField
        val UNSPECIFIED = DataSpace(0, 0, 0)

        /** BT.2020 with HLG transfer in limited range, for HDR video. */
        @JvmField
        val BT2020_HLG = DataSpace(6, 7, 2)
    }
}
