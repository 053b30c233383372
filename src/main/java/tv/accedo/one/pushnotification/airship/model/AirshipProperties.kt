/*
 * Airship credential pairs decoded from feature config; any absent field decodes as an empty
 * string.
 */
package tv.accedo.one.pushnotification.airship.model

import kotlinx.serialization.Serializable

@Serializable
data class AirshipProperties(
    val productionAppKey: String = "",
    val productionAppSecret: String = "",
    val developmentAppKey: String = "",
    val developmentAppSecret: String = ""
)
