// Stand-in for the Sud game SDK's game description: id, engine, package URL, version and hash.
package tech.sud.gip.core

class GameInfo {
    @JvmField var mgId: Long = 0
    @JvmField var engine: Int = 0
    @JvmField var eUrl: String? = null
    @JvmField var version: String? = null
    @JvmField var hash: String? = null
}
