// Stand-in for the Facebook SDK's app settings: [g] tells whether detection is enabled.
package v4

class u_2(@JvmField val g: Boolean)
