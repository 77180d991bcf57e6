package util

/** Ids in the compact form the servers take. */
object IdUtils {
    /** A UUID string without its dashes. */
    @JvmStatic
    fun compact(id: String): String = id.replace("-", "")
}
