package common

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * What a list of the More screen shows: its title, the item whose sub-items it lists (none: the
 * config's More items), whether it has a title bar (isSubItem) and a close button in it.
 */
data class MoreItemsArguments(
    val title: String,
    val internalId: String? = null,
    val isSubItem: Boolean = false,
    val hasCloseButton: Boolean = true,
) {
    fun toBundle() = bundleOf("title" to title, "internalId" to internalId, "isSubItem" to isSubItem, "hasCloseButton" to hasCloseButton)

    companion object {
        fun fromBundle(bundle: Bundle) = MoreItemsArguments(
            bundle.getString("title").orEmpty(),
            bundle.getString("internalId"),
            bundle.getBoolean("isSubItem"),
            bundle.getBoolean("hasCloseButton", true),
        )
    }
}
