/*
 * Describes response metadata for kotlinx serialization: a type, a message, an optional
 * AuthResponse read from the "auth" key, and validation errors, all with defaults so missing keys
 * still decode.
 */
package tv.accedo.one.core.model.components

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Metadata(
    val type: String = "",
    val message: String = "",
    @SerialName("auth")
    val authResponse: AuthResponse? = null,
    val error: MetadataError = MetadataError(),
) {
    /**
     * Maps each field name to its validation messages; empty when there are none.
     */
    @Serializable
    data class MetadataError(
        val validation: Map<String, List<String>> = emptyMap()
    )

    /**
     * Known values for type, though the type field accepts any string.
     */
    companion object {
        const val TYPE_ERROR = "error"
        const val TYPE_SUCCESS = "success"
        const val TYPE_INPUT = "input"
        const val TYPE_NOTIFICATION = "notification"
    }
}
