// Stand-in for Firebase's exception with an error code.
package v5

class o_2(@JvmField val a: String, message: String) : Exception(message)
