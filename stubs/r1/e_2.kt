// Stand-in for the support library's array map.
package r1

class e_2 : HashMap<Any?, Any?>()
