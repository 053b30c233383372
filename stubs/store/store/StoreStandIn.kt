/*
 * Stand-in for the app store's billing service (the store's billing library is not served here):
 * a store that sells nothing that can be paid, so every purchase answers unpaid. It holds a
 * purchase only when a test's own call records one; acknowledging marks a held purchase.
 */
package store

import android.app.Activity
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException
import tv.accedo.one.core.plugins.interfaces.IapPlugin.OnePurchase

/** provider: the store's name, "google" or "amazon". */
class StoreStandIn(private val provider: String) : IapPlugin {

    override suspend fun getLatestPurchases(): List<OnePurchase> = purchases.filter { it.provider == provider }

    override suspend fun queryPurchases(): List<OnePurchase> = getLatestPurchases()

    /** The store knows each product it is asked about, at no price that can be paid. */
    override suspend fun getProductDetails(skus: List<String>) = skus.map { IapPlugin.SkuDetails(sku = it, name = it) }

    override suspend fun purchase(activity: Activity, skuDetails: IapPlugin.SkuDetails): OnePurchase =
        throw IapException(IapException.Reason.PURCHASE_NOT_COMPLETED, "The store takes no payment for ${skuDetails.sku}.")

    override suspend fun acknowledgePurchase(purchase: OnePurchase) {
        val held = purchases.find { it.orderId == purchase.orderId }
            ?: throw IapException(IapException.Reason.ACKNOWLEDGE_FAILED, "The store holds no order ${purchase.orderId}.")
        purchases[purchases.indexOf(held)] = held.copy(isAcknowledged = true)
    }

    companion object {
        private val purchases = CopyOnWriteArrayList<OnePurchase>()

        /** A test's own purchase of the product in the store: paid, not yet acknowledged. */
        fun recordPurchase(provider: String, packageName: String, sku: String): OnePurchase {
            val orderId = "order-${UUID.randomUUID()}"
            val receipt = JSONObject()
                .put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                .put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
            return OnePurchase(
                purchaseTime = System.currentTimeMillis(), skus = listOf(sku), orderId = orderId,
                userId = if (provider == "amazon") "amazon-user" else "", receipt = receipt.toString(), provider = provider,
            ).also { purchases += it }
        }

        fun heldPurchases(): List<OnePurchase> = purchases.toList()

        fun clear() = purchases.clear()
    }
}
