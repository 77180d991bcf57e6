package registry

import app.multi.wrapper.WrapperEntry

/** Where a primitive constructor is registered: its key class and the primitive it builds. */
data class ConstructorKey(val keyClass: Class<*>, val primitiveClass: Class<*>)

/** Builds a primitive from a key of keyClass. */
data class ConstructorEntry(val keyClass: Class<*>, val construct: (Any) -> Any)

/** A registry's constructors and wrappers at one time. */
data class RegistrySnapshot(val constructors: Map<ConstructorKey, ConstructorEntry>, val wrappers: Map<Class<*>, WrapperEntry>)

/** The capture request in progress and the holder waiting on it. */
class RequestTracker(@JvmField var currentRequest: Any?, @JvmField var pendingHolder: Any?)
