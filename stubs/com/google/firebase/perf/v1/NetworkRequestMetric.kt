// Stand-in for Firebase Performance's NetworkRequestMetric proto: the request URL and response code.
package com.google.firebase.perf.v1

class NetworkRequestMetric(@JvmField val url: String?, @JvmField val responseCode: Int)
