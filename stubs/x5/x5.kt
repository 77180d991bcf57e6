// Stand-in for Firebase's component types: the container and the factory that creates from it.
package x5

interface b

interface c_2 {
    fun create(container: b): Any
}
