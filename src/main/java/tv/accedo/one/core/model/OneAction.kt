package tv.accedo.one.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tv.accedo.one.core.databinding.BindingContext

/**
 * What a menu item, button or item does when chosen; the JSON "type" names the kind, e.g.
 * {"type": "NAVIGATE_PAGE", "parameters": {"pageId": "movies"}}.
 */
@Serializable
sealed class OneAction

/** An action that opens a screen. */
@Serializable
sealed class OneActionNavigate : OneAction()

@Serializable
@SerialName("NAVIGATE_PAGE")
data class OneActionNavigatePage(val parameters: Parameters = Parameters()) : OneActionNavigate() {
    @Serializable
    data class Parameters(val pageId: String = "")
}

/** Opens one of the app's own screens by name, e.g. "DOWNLOADS", or a page by its id. */
@Serializable
@SerialName("NAVIGATE_INTERNAL")
data class OneActionNavigateInternal(val parameters: Parameters = Parameters()) : OneActionNavigate() {
    @Serializable
    data class Parameters(val destination: String = "")

    companion object {
        fun instance(destination: String) = OneActionNavigateInternal(Parameters(destination))
    }
}

/** Opens a web page: in the app's web page viewer, or on TVs as a link to open on another device. */
@Serializable
@SerialName("NAVIGATE_EXTERNAL_LINK")
data class OneActionNavigateExternalLink(val parameters: Parameters = Parameters()) : OneAction() {
    @Serializable
    data class Parameters(val url: String = "", val title: String = "")
}

/** Opens the consent screen of the consent management plugin. */
@Serializable
@SerialName("CONSENT")
object OneActionConsent : OneAction()

/** Asks to delete the user's account. */
@Serializable
@SerialName("DELETE_USER")
object OneActionDeleteUser : OneAction()

/** Restores the user's purchases. */
@Serializable
@SerialName("RESTORE_PURCHASE")
object OneActionRestorePurchase : OneAction()

/** Opens the user's personalisation preferences. */
@Serializable
@SerialName("PERSONALISATION_PREFERENCE")
object OnePersonalisationPreferenceAction : OneAction()

/**
 * Plays an item, e.g. {"type": "PLAY", "parameters": {"id": "{{item.id}}", "type": "{{item.type}}"}}; the
 * parameters may bind the chosen item's values.
 */
@Serializable
@SerialName("PLAY")
data class OneActionPlay(val parameters: Parameters = Parameters()) : OneAction() {
    @Serializable
    data class Parameters(val id: String = "", val type: String = "")

    companion object {
        fun instance(id: String, type: String) = OneActionPlay(Parameters(id, type))
    }
}

/** The action with the values it binds (e.g. the chosen item's id) resolved in the context. */
fun OneAction.boundTo(context: BindingContext?): OneAction = when {
    context == null -> this
    this is OneActionPlay -> OneActionPlay.instance(context.render(parameters.id), context.render(parameters.type))
    else -> this
}

/** Asks the user to sign in. */
@Serializable
@SerialName("AUTHENTICATE")
object OneActionAuthenticate : OneAction()

/** An action this app version does not know. */
@Serializable
@SerialName("UNKNOWN")
object OneActionUnknown : OneAction()
