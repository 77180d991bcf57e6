// Stand-in for the data transport's SQLite event store: its tables, persisted events and dropped counts.
package R4

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64

/** A persisted event: its row id [a], its context [b] and the event [c]. */
class b(@JvmField val a: Long, @JvmField val b: K4.i_2, @JvmField val c: v0.d1_2.Event)

/** Work run on the store's database. */
interface e_2 {
    fun apply_2(list: Any?): Any
}

/** One metadata name and value of an event. */
data class f(@JvmField val a: String?, @JvmField val b: String?)

/** The store, in the database [name] (in memory when null); [d] holds its page limit. */
class g_2(context: Context?, @JvmField val d: Limits, name: String? = null) {
    class Limits(@JvmField val b: Int)

    private val helper = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT, payload BLOB, timestamp_ms INTEGER)")
            db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** Dropped event counts, keyed "backend/reason". */
    @JvmField
    val dropped = HashMap<String, Long>()

    fun a(): SQLiteDatabase = helper.writableDatabase

    /** Adds [count] events of [backendName] dropped for [reason]. */
    fun i(count: Long, reason: N4.c_2, backendName: String) {
        synchronized(dropped) { dropped.merge("$backendName/$reason", count, Long::plus) }
    }

    /** The row id of the context with this backend, priority and extras, or null. */
    fun contextId(db: SQLiteDatabase, backendName: String?, priority: Int, extras: ByteArray?): Long? {
        val encoded = extras?.let { Base64.encodeToString(it, Base64.DEFAULT) }
        val args = listOfNotNull(backendName, priority.toString(), encoded).toTypedArray()
        val where = "backend_name = ? AND priority = ? AND " + (if (encoded == null) "extras IS NULL" else "extras = ?")
        return db.rawQuery("SELECT _id FROM transport_contexts WHERE $where", args).use { if (it.moveToFirst()) it.getLong(0) else null }
    }

    /** Up to [limit] events of [context] (same backend, priority and extras), oldest first. */
    fun g(db: SQLiteDatabase, context: K4.i_2, limit: Int): ArrayList<b> {
        val events = ArrayList<b>()
        val id = contextId(db, context.a, context.c.ordinal, context.b) ?: return events
        db.query("events", arrayOf("_id", "transport_name", "payload"), "context_id = ?", arrayOf(id.toString()), null, null, "_id", limit.toString()).use {
            while (it.moveToNext()) {
                events.add(b(it.getLong(0), context, v0.d1_2.Event(it.getString(1), it.getBlob(2), emptyMap())))
            }
        }
        return events
    }

    companion object {
        /** The ids as an SQL list, such as "(1,2)". */
        @JvmStatic
        fun p(ids: Iterable<*>): String = ids.joinToString(",", "(", ")")
    }
}
