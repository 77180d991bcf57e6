package app.extractor

/** Reads one media format out of a stream. */
interface Extractor

/** Gives the extractors to try on a stream, in order. */
fun interface ExtractorsFactory {
    fun getExtractors(): Array<Extractor>
}
