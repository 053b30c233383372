package tv.accedo.one.core.model.personalisation

import kotlinx.serialization.Serializable

/** The preferences form's multi-select: its key, title and the options to choose from, each with its logo. */
@Serializable
data class MultiSelectComponent(
    val key: String = "",
    val title: String = "",
    val options: List<Option> = emptyList(),
) {
    @Serializable
    data class Option(val key: String = "", val title: String = "", val imageUrl: String = "")
}
