package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

/** Builds typefaces from fetched font files. */
object TypefaceLoader {
    @JvmField
    val impl = Impl()

    class Impl {
        fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? =
            FontsContract.buildTypeface(context, null, fonts)?.let { Typeface.create(it, style) }
    }
}
