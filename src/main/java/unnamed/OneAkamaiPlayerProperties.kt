/*
 * Holds player settings decoded with kotlinx.serialization: two optional keys plus three optional
 * nested blocks for analytics, ad serving and publisher services, each with its own serial name.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every top-level property defaults to null, so an empty object decodes to an instance with no
 * sections.
 */
@Serializable
@SerialName("OneAkamaiPlayerProperties")
data class OneAkamaiPlayerProperties(
    val licenseKey: String? = null,
    val apiKey: String? = null,
    val akamaiMediaAnalytics: AkamaiMediaAnalytics? = null,
    val freewheel: Freewheel? = null,
    val amazonPublisherServices: AmazonPublisherServices? = null
) {
    /**
     * Decoding fails if adServerUrl, networkId or profile is missing, since they have no defaults.
     */
    @Serializable
    @SerialName("OneAkamaiPlayerProperties.Freewheel")
    data class Freewheel(
        val adServerUrl: String,
        val networkId: Int,
        val profile: String,
        val siteSectionId: String = "",
        val siteSectionIdLiquid: String = "",
        val adMetadata: Map<String, String> = emptyMap()
    )

    /**
     * enabled and beacon are required, and dimensions falls back to an empty map.
     */
    @Serializable
    @SerialName("OneAkamaiPlayerProperties.AkamaiMediaAnalytics")
    data class AkamaiMediaAnalytics(
        val enabled: Boolean,
        val beacon: String,
        val dimensions: Map<String, String> = emptyMap()
    )

    /**
     * Every property has a default, so an empty object yields a 3000 ms timeout and one category.
     */
    @Serializable
    @SerialName("OneAkamaiPlayerProperties.AmazonPublisherServices")
    data class AmazonPublisherServices(
        val appId: String = "",
        val adBreakId: String = "",
        val timeoutMillis: Long = 3000,
        val categories: List<String> = listOf("IAB24"),
        val testFlag: Boolean = false
    )
}
