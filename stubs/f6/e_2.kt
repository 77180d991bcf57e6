// Stand-in for Remote Config's throttled fetch error.
package f6

class e_2(message: String?) : Exception(message)
