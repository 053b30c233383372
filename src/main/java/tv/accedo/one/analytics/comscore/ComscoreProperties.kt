/*
 * Holds Comscore settings decoded with kotlinx.serialization, where the last four fields take
 * their defaults when absent.
 */
package tv.accedo.one.analytics.comscore

import kotlinx.serialization.Serializable

/**
 * Decoding fails if clientId, publisherId or publisherSecret is missing, because they have no
 * defaults.
 */
@Serializable
internal data class ComscoreProperties(
    val clientId: String,
    val publisherId: String,
    val publisherSecret: String,
    val partnerId: String = "",
    val autoUpdate: Boolean = true,
    val autoUpdateInterval: Int = 60,
    val foregroundOnly: Boolean = false
)
