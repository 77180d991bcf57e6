// Stand-in for the Facebook SDK's service client listener: told the reply bundle, null when none came.
package v4

import android.os.Bundle

interface C_2 {
    fun a(result: Bundle?)
}
