package tv.accedo.one.core.model.personalisation

import kotlinx.serialization.Serializable

/** An option of the user's preferences: its label and its logo. */
@Serializable
data class MultiSelectItem(val label: String = "", val imageUrl: String = "")
