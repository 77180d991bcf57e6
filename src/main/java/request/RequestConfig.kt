package request

/** Extra headers a request carries. */
class RequestConfig(@JvmField val headers: MutableMap<String, String> = LinkedHashMap())
