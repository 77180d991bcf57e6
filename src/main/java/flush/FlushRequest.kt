package flush

import com.google.common.util.concurrent.SettableFuture

/** A flush waited on through [completer]; it is completed once (kind 10). */
class FlushRequest(@JvmField var completer: SettableFuture<Any?>?)
