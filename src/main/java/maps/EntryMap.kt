package maps

import surface.RenderEntry

/** Render entries by key. */
class EntryMap : LinkedHashMap<Any?, RenderEntry>()
