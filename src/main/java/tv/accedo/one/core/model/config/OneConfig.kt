package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * The app configuration: theme, menu and navigation bar styles, the page ids of named screens
 * ("HOME" -> page id) and the runtime (S3) configuration.
 */
@Serializable
data class OneConfig(
    val theme: Theme = Theme(),
    val menus: OneMenus = OneMenus(),
    val navigationBar: NavigationBar = NavigationBar(),
    val pages: Map<String, String> = emptyMap(),
    val runtime: Runtime = Runtime(),
    val featureConfig: FeatureConfig = FeatureConfig(),
) {
    @Serializable
    data class Runtime(val s3Config: S3Config = S3Config())
}

/**
 * Colours by name as hex text ("#RRGGBB" or "#RRGGBBAA") and the corner radius name.
 */
@Serializable
data class Theme(
    val color: Map<String, String> = emptyMap(),
    val cornerRadius: String = "NONE",
) {
    /** The style of the icons; its suffix completes an icon's name. */
    enum class IconType(val suffix: String) { FILL("_fill"), OUTLINE("_outline"), MODERN("_modern") }
}

/** Style of the main menu. */
@Serializable
data class OneMenus(val style: Style = Style())

/** Style of the pages' navigation bar. */
@Serializable
data class NavigationBar(val style: Style = Style())

/**
 * background: "OPAQUE", "GRADIENT" or "TRANSPARENT"; focus: the focus style, e.g. "BOX".
 */
@Serializable
data class Style(
    val background: String = "OPAQUE",
    val focus: String = "BOX",
)

/** The service variation that the backend assigns to this app. */
@Serializable
data class Bootstrap(val serviceVariation: String = "")

@Serializable
data class OneLocales(val locales: List<OneLocale>? = null) {
    @Serializable
    /** endonym: the language's name in itself, e.g. "Svenska". */
    data class OneLocale(val code: String = "", val fallback: Boolean = false, val endonym: String = "")
}
