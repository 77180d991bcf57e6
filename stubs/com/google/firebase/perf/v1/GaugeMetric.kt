// Stand-in for Firebase Performance's GaugeMetric proto: the session it was collected in.
package com.google.firebase.perf.v1

class GaugeMetric(@JvmField val sessionId: String?)
