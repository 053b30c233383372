/*
 * Turns configured custom metadata into a JSON array that holds one single-key object per entry,
 * with each value resolved through the binding context.
 */
package tv.accedo.one.analytics.pritenix.akamai

import org.json.JSONArray
import org.json.JSONObject
import tv.accedo.one.core.databinding.BindingContext

class CustomMetadataLoader(
    private val properties: PriteNixAkamaiProperties,
    private val context: BindingContext
) {
    fun load(): JSONArray {
        val customMetadata = JSONArray()
        // A null map yields an empty array.
        properties.customMetaData?.entries?.forEach { entry ->
            customMetadata.put(
                JSONObject().put(
                    entry.key,
                    context.resolve(entry.value)
                )
            )
        }
        return customMetadata
    }
}
