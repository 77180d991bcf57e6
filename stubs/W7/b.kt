// Stand-in for the game SDK's package loader: fetches a game package from its URL into a folder and checks its MD5.
package W7

import app.hash.FileHashes
import java.io.File
import java.net.URL

open class b(private val dir: File) {
    /** Told where a loaded package is, or why it failed. */
    interface Listener {
        fun onLoaded(path: String)

        fun onFailed(code: Int, msg: String?)
    }

    /** Fetches [process]'s package; a fetch error fails with -1 and a hash mismatch with -2. */
    open fun a(process: B2.g0_2, listener: Listener) {
        val out = File(dir, "${process.b}-${process.e}.pkg")
        try {
            URL(process.d).openStream().use { input -> out.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            listener.onFailed(-1, e.toString())
            return
        }
        val md5 = FileHashes.md5(out)
        if (process.f != null && !md5.equals(process.f, ignoreCase = true)) {
            out.delete()
            listener.onFailed(-2, "hash mismatch")
            return
        }
        listener.onLoaded(out.path)
    }
}
