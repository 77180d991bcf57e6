// Stand-in for the data transport's payload encoding: its name, such as "json".
package H4

data class c_2(@JvmField val name: String)
