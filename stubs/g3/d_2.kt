// Stand-in for a library marker type that the shared handler carries; it declares no members.
package g3

interface d_2<T>
