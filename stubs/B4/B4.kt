// Stand-in for the Facebook SDK's report helpers: the report file filter and the report order.
package B4

import java.io.File
import java.io.FilenameFilter
import x4.c_2

/** Kind 2 accepts crash and crash-shield report files: "crash_log_<digits>.json", "shield_log_<digits>.json". */
class d_2(private val kind: Int) : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean =
        kind == 2 && Regex("^(crash_log_|shield_log_)[0-9]+\\.json$").matches(name)
}

/** Kind 22 orders reports newest first; reports without a time go last. */
class b(private val kind: Int) : Comparator<c_2> {
    override fun compare(first: c_2, second: c_2): Int {
        val a = first.timestamp ?: Long.MIN_VALUE
        val b = second.timestamp ?: Long.MIN_VALUE
        return if (kind == 22) b.compareTo(a) else a.compareTo(b)
    }
}
