package backends

import android.content.Context

/** Something that provides an instance: the provider type of the project's own providers. */
typealias InstanceProvider = providers.ProviderApi<*>

/** Transport backends by name. */
class BackendRegistry(@JvmField val backends: Map<String, Any>)

/** What a backend is created with: the application context and the registry it is found in. */
data class CreationContext(val applicationContext: Context, val registry: BackendRegistry)
