/*
 * Describes a subscription decoded with kotlinx.serialization: every field has a default, so JSON
 * with absent keys still decodes, and the per-store product details are read from the "android"
 * and "amazon" keys.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Subscription(
    val id: String = "",
    val label: String = "",
    val purchaseMethod: String = PurchaseMethod.UNKNOWN,

    @SerialName("android")
    val androidStoreDetails: StoreDetails? = null,

    @SerialName("amazon")
    val amazonStoreDetails: StoreDetails? = null,
) {
    @Serializable
    data class StoreDetails(
        val productIdentifier: String? = null
    )

    /**
     * These are plain string constants rather than an enum, so a purchaseMethod value outside this
     * set still decodes.
     */
    object PurchaseMethod {
        const val UNKNOWN = "UNKNOWN"
        const val IAP_GOOGLE = "IAP_GOOGLE"
        const val IAP_AMAZON = "IAP_AMAZON"
    }
}
