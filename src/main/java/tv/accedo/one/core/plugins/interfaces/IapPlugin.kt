package tv.accedo.one.core.plugins.interfaces

import android.app.Activity

/** An app store's in-app purchases. */
interface IapPlugin {
    /**
     * A purchase in the store. purchaseTime in milliseconds since the epoch; provider: the store
     * ("google" or "amazon"); receipt: the store's purchase data, a JSON object.
     */
    data class OnePurchase(
        val purchaseTime: Long = 0,
        val skus: List<String>? = null,
        val isAcknowledged: Boolean = false,
        val isAutoRenewing: Boolean = false,
        val orderId: String = "",
        val userId: String = "",
        val skuType: OneSkuType = OneSkuType.SUBSCRIPTION,
        val receipt: String = "{}",
        val provider: String = "",
    )

    enum class OneSkuType { SUBSCRIPTION, IN_APP_PURCHASE }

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

    /** The purchases that the store holds for the user, acknowledged or not. */
    suspend fun queryPurchases(): List<OnePurchase>

    /** The store's details of the products. */
    suspend fun getProductDetails(skus: List<String>): List<SkuDetails>

    /** Runs the store's purchase of the product; throws IapException when it isn't paid. */
    suspend fun purchase(activity: Activity, skuDetails: SkuDetails): OnePurchase

    /** Tells the store that the purchase has been granted; throws IapException when it can't. */
    suspend fun acknowledgePurchase(purchase: OnePurchase)

    class IapException(val reason: Reason, message: String) : Exception(message) {
        enum class Reason { IAP_PLUGIN_UNAVAILABLE, PURCHASE_VALIDATION_FAILED, PURCHASE_NOT_COMPLETED, ACKNOWLEDGE_FAILED }
    }
}
