package emojimeta

import java.io.IOException
import java.nio.ByteBuffer

/**
 * Finds the emoji metadata in a font file: the `Emji` data map of the OpenType `meta` table.
 */
object MetadataReader {
    private const val META_TAG = 0x6D657461 // "meta"
    private const val EMOJI_TAG = 0x456D6A69 // "Emji"

    /** Answers the metadata bytes as a slice of [font]; throws when the font has none. */
    @JvmStatic
    fun read(font: ByteBuffer): ByteBuffer {
        val buf = font.duplicate()
        val tableCount = buf.getShort(4).toInt() and 0xFFFF
        for (i in 0 until tableCount) {
            val record = 12 + 16 * i
            if (buf.getInt(record) != META_TAG) continue
            val meta = buf.getInt(record + 8)
            val mapCount = buf.getInt(meta + 12)
            for (j in 0 until mapCount) {
                val map = meta + 16 + 12 * j
                if (buf.getInt(map) != EMOJI_TAG) continue
                buf.position(meta + buf.getInt(map + 4))
                buf.limit(buf.position() + buf.getInt(map + 8))
                return buf.slice()
            }
        }
        throw IOException("Cannot find emoji metadata in the font.")
    }
}
