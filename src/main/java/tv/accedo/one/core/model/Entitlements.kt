package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

/** What the user may watch: the granted entitlement tags and the subscriptions behind them. */
@Serializable
data class Entitlements(
    val grantedEntitlementTags: List<String> = emptyList(),
    val subscriptions: List<Subscription> = emptyList(),
)

/** A profile's attributes or preferences: JSON primitives by name. */
typealias Attribute = Map<String, @kotlinx.serialization.Contextual Any>
