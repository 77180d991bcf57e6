package billing

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** Calls into the store client, which is reached only by reflection. */
object Reflection {
    /**
     * Invokes [method] on [receiver] (null for a static method) cast to [clazz]. An access failure or a
     * failure inside the method gives null; a missing receiver for an instance method throws.
     */
    @JvmStatic
    fun invoke(clazz: Class<*>, method: Method, receiver: Any?, vararg args: Any?): Any? = try {
        method.invoke(receiver?.let { clazz.cast(it) }, *args)
    } catch (e: IllegalAccessException) {
        null
    } catch (e: InvocationTargetException) {
        null
    }
}
