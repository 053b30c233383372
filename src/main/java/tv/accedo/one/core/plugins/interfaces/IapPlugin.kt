package tv.accedo.one.core.plugins.interfaces

/** An app store's in-app purchases. */
interface IapPlugin {
    /** purchaseTime in milliseconds since the epoch. */
    data class OnePurchase(
        val purchaseTime: Long = 0,
        val skus: List<String>? = null,
        val isAcknowledged: Boolean = false,
        val isAutoRenewing: Boolean = false,
    )

    /** subscriptionPeriod: an ISO 8601 period such as "P1M". */
    data class SkuDetails(
        val subscriptionPeriod: String = "",
        val sku: String = "",
        val name: String = "",
        val cost: String = "",
        val productType: String = "",
    )

    /** The user's latest purchases in the store. */
    suspend fun getLatestPurchases(): List<OnePurchase>

    /** The store's details of the products. */
    suspend fun getProductDetails(skus: List<String>): List<SkuDetails>

    class IapException(val reason: Reason, message: String) : Exception(message) {
        enum class Reason { IAP_PLUGIN_UNAVAILABLE }
    }
}
