/*
 * A serializable token and device id, each defaulting when its key is absent.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UserToken(
    val token: String = "",
    val deviceId: String = "",
)
