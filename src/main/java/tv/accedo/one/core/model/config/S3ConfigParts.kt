package tv.accedo.one.core.model.config

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition

@Serializable
class AppState

/**
 * An entry of the More screen: a title (translation key or template) with an action or sub-items;
 * subType "subscriptions" repeats it for each of the user's subscriptions. type picks the row:
 * "title", "text" (markdown), "button", "checkBox" (a switch of the setting [key]), "selectionList"
 * (one of [options] for [key]; subType "language": the app's languages), "imageText" (a QR code of
 * [link]), "personalisation" (the user's preferences), else an action row with [icon].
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
    val type: String = "",
    val icon: String? = null,
    val key: String = "",
    @Contextual
    val default: Any? = null,
    val options: List<Option> = emptyList(),
    val link: String? = null,
) {
    /** A choice of a selection list: its title and the value stored for it. */
    @Serializable
    data class Option(val title: String = "", val value: String = "")
}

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
    val legal: Legal = Legal(),
) {
    /**
     * The terms: a page (url), HTML or markdown, their version and where they show ("appStart":
     * to be agreed to before the app is used).
     */
    @Serializable
    data class Legal(val termsAndConditions: TermsAndConditions = TermsAndConditions()) {
        @Serializable
        data class TermsAndConditions(
            val title: String = "",
            val url: String = "",
            val html: String = "",
            val markdown: String = "",
            val version: String = "",
            val displayLocations: List<String> = emptyList(),
        )
    }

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
    val serviceAccounts: List<AccountsFeature> = emptyList(),
    val iap: List<Feature> = emptyList(),
    val cast: List<Cast> = emptyList(),
    val favorites: List<Favorites> = emptyList(),
    val offline: List<OfflineConfig> = emptyList(),
    val videoPlayer: List<Feature> = emptyList(),
    val schedule: List<Schedule> = emptyList(),
    val search: List<Feature> = emptyList(),
    val voiceCommand: List<Feature> = emptyList(),
    val watchHistory: List<Feature> = emptyList(),
    val watchNext: List<Feature> = emptyList(),
    val forceUpdate: List<ForceUpdate> = emptyList(),
    val analytics: List<AnalyticsConfig> = emptyList(),
    val consentManagement: List<GenericFeatureConfig> = emptyList(),
    val pushNotifications: List<GenericFeatureConfig> = emptyList(),
    val bingeWatch: List<BingeWatch> = emptyList(),
    val upNext: List<UpNext> = emptyList(),
    val videoAds: List<Feature> = emptyList(),
)

/** A plugin feature (consent management, push notifications): its key, whether it is on, and its settings. */
@Serializable
data class GenericFeatureConfig(val enabled: Boolean = false, val key: String = "", val properties: JsonElement? = null)

/** The offline downloads feature; itemImage: the image template that a download keeps of its item. */
@Serializable
data class OfflineConfig(val enabled: Boolean = false, val key: String = "", val properties: Properties = Properties()) {
    @Serializable
    data class Properties(val itemImage: String = "")
}

/** key "tve" is a pay-TV provider account; its properties list the providers with a sign-in URL. */
@Serializable
data class AccountsFeature(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {
    /** pollingSeconds: how often pay-TV sign-in asks whether the code was used. */
    @Serializable
    data class Properties(
        val pollingSeconds: Int = 0,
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
 * A v1 analytics service's settings: the events it tracks (each with the properties it may send),
 * custom events, property and event name overrides (templates) and the service's own properties.
 */
@Serializable
data class AnalyticsConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val events: Map<String, List<String>> = emptyMap(),
    val customEvents: List<String> = emptyList(),
    val valueOverrides: Map<String, String> = emptyMap(),
    val eventNameOverrides: Map<String, String> = emptyMap(),
    val properties: JsonElement? = null,
)
