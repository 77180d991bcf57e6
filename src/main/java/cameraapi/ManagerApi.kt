package cameraapi

import android.os.Bundle
import com.google.common.util.concurrent.ListenableFuture
import responses.ResponseCallback

/** The manager callbacks TaggedHolder answers: a future on demand, the core install check, a login result. */
interface ManagerApi {
    fun createFuture(): ListenableFuture<Void?>?

    fun onCoreInstallChecked(corePath: String, detail: String, installed: Boolean)

    fun onLoginResult(bundle: Bundle?, callback: ResponseCallback?)
}
