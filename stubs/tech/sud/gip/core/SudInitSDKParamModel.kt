// Stand-in for the Sud game SDK's init parameters.
package tech.sud.gip.core

import android.content.Context

class SudInitSDKParamModel {
    @JvmField var context: Context? = null
    @JvmField var appId: String? = null
    @JvmField var appKey: String? = null
    @JvmField var isTestEnv = false
    @JvmField var userId: String? = null
}
