/*
 * Serializable theme model holding a string-to-string image map, empty by default.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class S3Theme(
    val image: Map<String, String> = emptyMap()
)
