package reporttype

/**
 * The kind of a saved crash report; [prefix] starts its file name.
 */
enum class ReportType(val prefix: String) {
    CrashShield("shield_log_")
}
