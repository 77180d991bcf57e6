// Stand-in for the Facebook SDK's report upload callback: kind 1 deletes the sent reports once the upload succeeds.
package y4

import x4.c_2

class b(private val reports: List<c_2>, private val kind: Int) {
    fun a(success: Boolean) {
        if (success && kind == 1) reports.forEach { it.file.delete() }
    }
}
