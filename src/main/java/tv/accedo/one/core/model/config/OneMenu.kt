package tv.accedo.one.core.model.config

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition

/**
 * The menus of each device kind ("mobile", "tablet", "tv"): a main menu and a secondary one.
 */
@Serializable
data class OneMenu(val menus: Map<String, List<Menu>> = emptyMap()) {
    /** type: "main" or "secondary". */
    @Serializable
    data class Menu(val type: String = "", val items: List<MenuItem> = emptyList())
}

@Serializable
data class MenuItem(
    val id: String = "",
    val display: Display = Display(),
    /** Read with SafeOneActionSerializer (see JsonSupport). */
    @Contextual
    val action: OneAction? = null,
    /** The item shows only while this holds. */
    val visibility: Condition? = null,
) {
    /** title and icon are translation keys or templates. */
    @Serializable
    data class Display(
        val type: DisplayType = DisplayType.TEXT,
        val title: String = "",
        val icon: String = "",
        val buttonVariant: String = "",
    ) {
        enum class DisplayType { TEXT, ICON, ICON_TEXT, BUTTON }
    }

    companion object {
        /** The pay-TV provider's logo, shown first in the TV menu for pay-TV accounts. */
        val TVE_LOGO = MenuItem(
            id = "tveLogo",
            display = Display(type = Display.DisplayType.ICON, title = "{{tve.mvpd.name}}", icon = "{{tve.mvpd.logoUrl}}"),
        )
    }
}
