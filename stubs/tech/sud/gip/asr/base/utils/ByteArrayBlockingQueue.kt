// Stand-in for the Sud speech recognizer's audio byte queue: created with its capacity in bytes.
package tech.sud.gip.asr.base.utils

class ByteArrayBlockingQueue(@JvmField val capacity: Int)
