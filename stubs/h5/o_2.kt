// Stand-in for Firebase's component container: the instances it holds, by class.
package h5

class o_2(private val instances: Map<Class<*>, Any>) : x5.b {
    fun get(type: Class<*>): Any? = instances[type]
}
