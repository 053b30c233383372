/*
 * Plugin settings decoded from the analytics config; the JSON key "configID" maps to configId, and
 * customMetaData may be omitted.
 */
package tv.accedo.one.analytics.pritenix.akamai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PriteNixAkamaiProperties(
    @SerialName("configID") val configId: String,
    val url: String,
    val customMetaData: Map<String, String>? = null
)
