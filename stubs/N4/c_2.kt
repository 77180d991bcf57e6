// Stand-in for the data transport's reasons an event is dropped.
package N4

enum class c_2 { INVALID_PAYLOD }
