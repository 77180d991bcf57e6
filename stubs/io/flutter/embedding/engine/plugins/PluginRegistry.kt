// Stand-in for Flutter's engine plugin registry: adding a plugin attaches it to the engine.
package io.flutter.embedding.engine.plugins

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

    /**
     * Skips the activity attachment that Flutter gives ActivityAware plugins.
     */
    fun add(plugin: FlutterPlugin) {
        if (plugins.containsKey(plugin.javaClass)) return
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]

    fun remove(pluginClass: Class<out FlutterPlugin>) {
        plugins.remove(pluginClass)?.onDetachedFromEngine(binding)
    }

    fun removeAll() {
        for (c in plugins.keys.toList()) remove(c)
    }
}
