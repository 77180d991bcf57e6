// Stand-in for webview_flutter's WebViewClient proxy API: the clients forward their callbacks to Dart.
package io.flutter.plugins.webviewflutter

import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class WebViewClientProxyApi(messenger: BinaryMessenger) {
    private val channel = MethodChannel(messenger, CHANNEL)

    /** Sends [method] with the client's id and [args] to the Dart client. */
    fun forward(client: WebViewClient, method: String, vararg args: Any?) {
        // The client's identity hash code stands as its id, and no reply is awaited; the plugin
        // itself tracks clients through an instance manager.
        channel.invokeMethod(method, listOf(System.identityHashCode(client), *args))
    }

    open class WebViewClientImpl(val api: WebViewClientProxyApi) : WebViewClient() {
        companion object {
            @JvmStatic
            fun a(c: WebViewClientImpl?, view: WebView?, realm: String?, account: String?, args: String?) =
                c!!.api.forward(c, "onReceivedLoginRequest", view, realm, account, args)

            @JvmStatic
            fun d(c: WebViewClientImpl?, view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) =
                c!!.api.forward(c, "onReceivedHttpAuthRequest", view, handler, host, realm)

            /**
             * Only the URL string goes to Dart, where the plugin passes the request object.
             */
            @JvmStatic
            fun s(c: WebViewClientImpl?, view: WebView?, request: WebResourceRequest?) =
                c!!.api.forward(c, "requestLoading", view, request?.url?.toString())

            @JvmStatic
            fun j(c: WebViewClientImpl?, view: WebView?, request: ClientCertRequest?) =
                c!!.api.forward(c, "onReceivedClientCertRequest", view, request?.host, request?.port)
        }
    }

    open class WebViewClientCompatImpl(val api: WebViewClientProxyApi) : WebViewClient() {
        companion object {
            @JvmStatic
            fun m(c: WebViewClientCompatImpl?, view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) =
                c!!.api.forward(c, "onReceivedHttpAuthRequest", view, handler, host, realm)

            @JvmStatic
            fun z(c: WebViewClientCompatImpl?, view: WebView?, realm: String?, account: String?, args: String?) =
                c!!.api.forward(c, "onReceivedLoginRequest", view, realm, account, args)

            @JvmStatic
            fun A(c: WebViewClientCompatImpl?, view: WebView?, request: WebResourceRequest?) =
                c!!.api.forward(c, "requestLoading", view, request?.url?.toString())

            @JvmStatic
            fun p(c: WebViewClientCompatImpl?, view: WebView?, request: ClientCertRequest?) =
                c!!.api.forward(c, "onReceivedClientCertRequest", view, request?.host, request?.port)
        }
    }

    companion object {
        const val CHANNEL = "plugins.flutter.io/webview_client"
    }
}
