package resolvers

import adapters.FutureBridge
import com.google.common.util.concurrent.SettableFuture
import providers.ProviderApi

/** Completes the future once the provider's instance has been fetched; a failed fetch fails it. */
class FetchResolver(private val provider: ProviderApi<*>, private val kind: Int) : FutureBridge.Resolver<Void?> {
    override fun attach(completer: SettableFuture<Void?>): Any {
        provider.get()
        completer.set(null)
        return "FetchResolver#$kind"
    }
}
