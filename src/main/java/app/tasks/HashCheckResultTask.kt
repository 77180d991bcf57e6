package app.tasks

import handlers.MultiTypeHandler
import java.io.File

/**
 * Hands a file's hash check to the handler on the UI thread: a match is a success with the file,
 * a mismatch a failure naming both hashes.
 */
class HashCheckResultTask(
    private val handler: MultiTypeHandler,
    private val file: File,
    private val expected: String?,
    private val isSame: Boolean,
    private val actual: String?,
) : Runnable {
    override fun run() {
        if (isSame) handler.onSuccess(file)
        else handler.onFailure(Exception("MD5 mismatch for ${file.name}: expected $expected, got $actual"))
    }
}
