package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Represents the configuration for an application.
 *
 * Example :
 *
 * ```
 * {
 *     "app": {
 *        // ...
 *      },
 *     "more" : [
 *        // ...
 *      ],
 *      "theme" : {
 *        // ...
 *      },
 *      "menu" : {
 *        // ...
 *      },
 *      "pages": {// ...}
 *       }
 * ```
 *
 */
@Serializable
data class Configurations(
    val app: AppState = AppState(),
    val more: List<MoreItem> = listOf(),
    val theme: Theme = Theme(),
    val menu: MenuConfig = MenuConfig(),
    val general: General = General(),
    val features: Features = Features(),
    val pages: Map<String, String> = emptyMap(),
)
