package tv.accedo.one.core.model.config

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition

@Serializable
class AppState

/**
 * An entry of the More screen: a title (translation key or template) with an action or sub-items;
 * subType "subscriptions" repeats it for each of the user's subscriptions.
 */
@Serializable
data class MoreItem(
    val internalId: String = "",
    val title: String = "",
    val text: String? = null,
    val subType: String = "",
    @Contextual
    val action: OneAction? = null,
    val visibility: Condition? = null,
    val items: List<MoreItem> = emptyList(),
)

/** pageSize: the number of items a feed request asks for. */
@Serializable
data class ApiConfiguration(val pageSize: Int = 20)

@Serializable
data class MenuConfig(val tv: TvMenu = TvMenu()) {
    enum class FocusStyle { BOX }
}

@Serializable
data class TvMenu(val visibility: MenuVisibility = MenuVisibility.ALWAYS) {
    /** ALWAYS: shown on every screen; otherwise only on the first screen of a tab. */
    enum class MenuVisibility { ALWAYS, ROOT_ONLY }
}

@Serializable
data class General(
    val parentalGuidanceSystem: String = "",
    val analytics: Analytics = Analytics(),
    val screenOrientation: ScreenOrientation = ScreenOrientation(),
) {
    /** The shares of a video (in percent) at which playback.percentages is tracked. */
    @Serializable
    data class Analytics(val playbackPercentages: List<Int> = emptyList())

    @Serializable
    data class ScreenOrientation(val mobile: Orientation = Orientation.UNSPECIFIED, val tablet: Orientation = Orientation.UNSPECIFIED) {
        enum class Orientation { PORTRAIT, LANDSCAPE, UNSPECIFIED }
    }
}

/** A feature of the app and whether it is on. */
@Serializable
data class Feature(val enabled: Boolean = false, val key: String = "")

@Serializable
data class Features(
    val accounts: List<AccountsFeature> = emptyList(),
    val iap: List<Feature> = emptyList(),
    val cast: List<Cast> = emptyList(),
    val favorites: List<Favorites> = emptyList(),
    val offline: List<Feature> = emptyList(),
    val videoPlayer: List<Feature> = emptyList(),
    val schedule: List<Feature> = emptyList(),
    val search: List<Feature> = emptyList(),
    val voiceCommand: List<Feature> = emptyList(),
    val watchHistory: List<Feature> = emptyList(),
    val watchNext: List<Feature> = emptyList(),
    val forceUpdate: List<ForceUpdate> = emptyList(),
    val analytics: List<AnalyticsConfig> = emptyList(),
    val bingeWatch: List<BingeWatch> = emptyList(),
    val upNext: List<UpNext> = emptyList(),
)

/** key "tve" is a pay-TV provider account; its properties list the providers with a sign-in URL. */
@Serializable
data class AccountsFeature(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties? = null,
) {
    @Serializable
    data class Properties(
        val actionableMvpds: List<ActionableMvpd>? = null,
        val forgotPasswordEnabled: Boolean? = null,
        val registrationEnabled: Boolean? = null,
    )

    @Serializable
    data class ActionableMvpd(val id: String = "", val url: String = "")
}

/** The lowest app version ("1.2.3") and Android SDK level that must update. */
@Serializable
data class ForceUpdate(
    val properties: Properties = Properties(),
) {
    @Serializable
    data class Properties(
        val minimumRequiredAppVersion: String = "0.0.0",
        val minimumRequiredOSVersion: Int = 0,
    )
}

/**
 * A v2 analytics service's settings: the features it serves ("ANALYTICS"), its configuration and
 * the user properties it tracks (templates by name).
 */
@Serializable
data class Integration(
    val activeForFeatures: List<String> = emptyList(),
    val configuration: Map<String, String> = emptyMap(),
    val userProperties: Map<String, String>? = null,
)

/** A plugin event that a ONE event maps to, with its properties as templates. */
@Serializable
data class EventDefinition(val eventName: String = "", val properties: Map<String, String> = emptyMap())

/**
 * A v1 analytics service's settings: the events it tracks, custom events, and property and event
 * name overrides (templates).
 */
@Serializable
data class AnalyticsConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val events: Map<String, String> = emptyMap(),
    val customEvents: List<String> = emptyList(),
    val valueOverrides: Map<String, String> = emptyMap(),
    val eventNameOverrides: Map<String, String> = emptyMap(),
)
