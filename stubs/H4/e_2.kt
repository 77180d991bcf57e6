// Stand-in for the data transport's priority levels, in the order the store numbers them.
package H4

enum class e_2 { DEFAULT, VERY_LOW, HIGHEST }
