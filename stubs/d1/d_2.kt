// Stand-in for the camera library's capture pipeline owner: [t] is its pipeline, null until ready.
package d1

class d_2(@JvmField var t: Z0.e_2.Pipeline?)
