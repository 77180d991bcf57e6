// Stand-in for the coroutine library's state type that is passed with the select function; no member is read.
package h8

class A0_2
