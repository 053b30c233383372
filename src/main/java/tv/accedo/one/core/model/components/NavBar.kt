package tv.accedo.one.core.model.components

/** The navigation bar above a page. */
object NavBar {
    /** background: "OPAQUE", "GRADIENT" or "TRANSPARENT"; center: what the bar shows in its middle. */
    data class NavBarStyle(val background: String, val center: Item) {
        /** type: "TEXT" (value is the text) or "IMAGE" (value is the image). */
        data class Item(val type: String, val value: String)

        companion object {
            /** The logo of the pay-TV provider. */
            val TVE_LOGO = Item("IMAGE", "{{tve.mvpd.logoUrl}}")
        }
    }
}
