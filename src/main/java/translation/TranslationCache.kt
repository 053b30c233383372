package translation

import components.json.JsonSupport
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The loaded translations, per locale and namespace, each namespace parsed from its JSON text.
 */
object TranslationCache {
    private val namespacesByLocale = mutableMapOf<String, MutableMap<String, JsonObject>>()

    /** Throws when the JSON text is not an object, so the caller can skip that namespace. */
    @Synchronized
    fun put(locale: String, namespace: String, json: String) {
        val parsed = JsonSupport.json().parseToJsonElement(json).jsonObject
        namespacesByLocale.getOrPut(locale) { mutableMapOf() }[namespace] = parsed
    }

    @Synchronized
    fun remove(locale: String) {
        namespacesByLocale.remove(locale)
    }
}
