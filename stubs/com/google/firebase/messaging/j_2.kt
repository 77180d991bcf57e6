// Stand-in for Firebase Messaging's request deduplicator: pending token requests [b] by key.
package com.google.firebase.messaging

class j_2 {
    @JvmField
    val b = r1.e_2()
}
