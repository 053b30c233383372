package tv.accedo.one.core.model.components

import kotlinx.serialization.Serializable

/**
 * A server-built form such as sign-in or registration: its state (metadata.type "input" while it
 * asks, "success" with the sign-in once done) and the inputs it shows.
 */
@Serializable
data class FormResponse(
    val metadata: Metadata = Metadata(),
    val display: List<InputComponent> = emptyList(),
)

/** An input of a server-built form: the key of its value, its kind ("email", "password", "text") and label. */
@Serializable
data class InputComponent(
    val key: String = "",
    val variant: String = "text",
    val label: String = "",
    val value: String = "",
)
