// Stand-in for the camera library's zoom state.
package U0

class b(@JvmField val a: Float)
