package tv.accedo.one.core.plugins.interfaces

/** An app store's in-app purchases. */
interface IapPlugin {
    /** purchaseTime in milliseconds since the epoch. */
    data class OnePurchase(val purchaseTime: Long = 0)

    /** subscriptionPeriod: an ISO 8601 period such as "P1M". */
    data class SkuDetails(val subscriptionPeriod: String = "")
}
