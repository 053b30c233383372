/*
 * Serializable root configuration model that groups app state, API, theme, menu, feature and
 * integration settings; every field has a default, so absent JSON keys decode to default
 * sub-objects or empty collections.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key analyticsEvents fills analyticsEventsMap, a map nested two string keys deep whose
 * values are lists of event definitions.
 */
@Serializable
data class S3Config(
    val app: AppState = AppState(),
    val apiConfiguration: ApiConfiguration = ApiConfiguration(),
    val theme: S3Theme = S3Theme(),
    val more: List<MoreItem> = emptyList(),
    val menu: MenuConfig = MenuConfig(),
    val general: General = General(),
    val features: Features = Features(),
    val integrations: Map<String, Integration> = emptyMap(),
    @SerialName("analyticsEvents")
    val analyticsEventsMap: Map<String, Map<String, List<EventDefinition>>> = emptyMap()
)
