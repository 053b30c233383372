/*
 * Serializable dictionary for one locale that exposes its plain key-value map under the
 * translations root key, with a Java Locale derived from the locale tag.
 */
package tv.accedo.one.core.model.config

import components.json.PlainMapSerializer
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import localization.Dictionary

@Serializable
data class OneDictionary(
    val locale: String,
    val jsonByNamespace: Map<String, String> = emptyMap(),
    @Serializable(with = PlainMapSerializer::class)
    override val dictionary: Map<String, Any> = emptyMap(),
) : Dictionary {
    override val rootKey: String = DEFAULT_NAMESPACE

    /**
     * Built from locale and never serialized: "en-US" gives Locale("en", "US"), while "fr" gives
     * Locale("fr", "") with an empty country.
     */
    @Transient
    val javaLocale: Locale = locale.split("-").let { Locale(it[0], it.getOrNull(1).orEmpty()) }

    companion object {
        const val DEFAULT_NAMESPACE = "translations"
    }
}
