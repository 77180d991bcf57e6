// Stand-in for the google_sign_in plugin: the delegate's answer to a recoverable auth error.
package io.flutter.plugins.googlesignin

import android.app.Activity
import com.google.android.gms.auth.UserRecoverableAuthException

class GoogleSignInPlugin {
    class Delegate(var activity: Activity?) {
        var pendingAccount: String? = null
        var pendingResult: Messages.Result<String>? = null

        companion object {
            const val REQUEST_CODE_RECOVER_AUTH = 53294

            /**
             * With recovery asked and an activity, starts the fix and keeps [result] pending for the
             * account; otherwise answers [result] with a `user_recoverable_auth` error.
             */
            @JvmStatic
            fun m(delegate: Delegate?, recoverAuth: Boolean?, result: Messages.Result<String>?, e: UserRecoverableAuthException?, account: String?) {
                val activity = delegate!!.activity
                if (recoverAuth == true && activity != null && e?.intent != null) {
                    delegate.pendingAccount = account
                    delegate.pendingResult = result
                    activity.startActivityForResult(e.intent, REQUEST_CODE_RECOVER_AUTH)
                } else {
                    result!!.error(Messages.FlutterError("user_recoverable_auth", e?.localizedMessage, null))
                }
            }
        }
    }
}
