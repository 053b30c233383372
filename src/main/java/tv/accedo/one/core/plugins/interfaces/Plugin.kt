package tv.accedo.one.core.plugins.interfaces

/** A plugin of the app, which follows the user's consent and may carry extensions of its own. */
interface Plugin : ConsentAware {
    val name: String
    val extensions: MutableSet<PluginExtension>
}

/** Something added to a plugin, told when the plugin's consent changes. */
interface PluginExtension {
    fun onConsentChanged(plugin: Plugin)
}

/** Tells the plugin's extensions that its consent changed. */
fun Plugin.notifyConsentChanged() = extensions.forEach { it.onConsentChanged(this) }
