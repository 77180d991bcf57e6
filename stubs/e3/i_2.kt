// Stand-in for Firebase Auth's federated provider builder: the provider id and the auth it signs in with.
package e3

import com.google.firebase.auth.FirebaseAuth

class i_2(@JvmField val providerId: String, @JvmField val auth: FirebaseAuth)
