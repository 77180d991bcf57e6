package content

/** Loads content items for a [LoadRequest]; its results are applied to the request's target. */
class ContentLoader(@JvmField val request: LoadRequest)

/** What to load and where the result goes ([target], a [LoadTarget]). */
class LoadRequest(@JvmField val target: Any?)

/** The view that shows the loaded items and the id of the request it last took. */
class LoadTarget(@JvmField val view: ContentView) {
    @JvmField
    var requestId: String? = null
}

/** One loaded item and the index it belongs at; the item is null when nothing was found. */
class LoadResult(private val item: Any?, private val index: Int) {
    fun item(): Any? = item

    fun index(): Int = index
}

/** The items a view shows, by index. */
class ContentCache {
    @JvmField
    val items = LinkedHashMap<Int, Any>()
}

class ContentModel {
    @JvmField
    val cache = ContentCache()
}

/** Shows the model's items; [refresh] takes a new snapshot of them when the cache changed. */
class ContentView {
    @JvmField
    val model = ContentModel()

    @JvmField
    var dirty = false

    /** The items as last shown, in index order. */
    @JvmField
    var shown: List<Any> = emptyList()

    fun refresh() {
        if (dirty) {
            shown = model.cache.items.toSortedMap().values.toList()
            dirty = false
        }
    }
}
