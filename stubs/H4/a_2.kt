// Stand-in for the data transport's event: the payload, its priority and optional product data.
package H4

class a_2(@JvmField val payload: Any?, @JvmField val priority: e_2, @JvmField val productData: Any?)
