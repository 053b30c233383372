/*
 * Shows message dialogs in an activity's or a fragment's child fragment manager, with title,
 * message and button texts resolved from string keys through BindingContextHolder. Network errors
 * are mapped to keys, an icon and buttons by their error code. Buttons that carry an action string
 * report it as a fragment result under MessageDialogFragment.KEY_ACTION.
 * handleChildNetworkErrorActions listens for that result on the same child manager that
 * showChildNetworkError uses.
 */
package fo

import android.os.Bundle
import app.ext.withIconStyle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.findNavController
import bo.LinkDialogFragment
import bo.MessageDialogFragment
import bo.MessageDialogFragment.Button
import app.ext.hasIap
import network.ApiResponse
import billing.ConfigRepository
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserDialogFragment
import tv.accedo.one.app.iap.IAPDialogFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * navigateUp returns false when there is nothing to pop, and only then is the host activity
 * finished; a detached fragment does nothing.
 */
fun Fragment.finishActivityIfRoot() {
    if (!findNavController().navigateUp()) {
        activity?.finish()
    }
}

fun FragmentActivity.showDeleteUserDialog() {
    DeleteUserDialogFragment().show(supportFragmentManager, null)
}

fun Fragment.showChildErrorDialog(
    titleKey: String = "error.generic.title",
    messageKey: String = "error.generic.message",
    buttonKey: String = "button.dismiss",
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle(),
    onDismiss: (() -> Unit)? = null,
) {
    // The dialog goes to the child manager, so it belongs to this fragment. onDismiss runs when
    // the dialog closes.
    childFragmentManager.showMessageDialog(
        titleKey = titleKey,
        messageKey = messageKey,
        primaryButton = Button(BindingContextHolder.context.bindString(buttonKey)),
        iconName = iconName,
        tag = tag,
        extras = extras,
        onDismiss = onDismiss,
    )
}

/**
 * Carries out the buttons of the network error dialogs that this fragment shows
 * (showChildNetworkError): "subscribe" opens the purchase dialog, "login" the sign-in flow.
 */
fun Fragment.handleChildNetworkErrorActions() {
    // The request key and the result bundle key are both KEY_ACTION. The listener is tied to this
    // fragment's lifecycle, and any other action string, or none at all, is ignored.
    childFragmentManager.setFragmentResultListener(MessageDialogFragment.KEY_ACTION, this) { _, result ->
        when (result.getString(MessageDialogFragment.KEY_ACTION)) {
            "subscribe" -> IAPDialogFragment().show(childFragmentManager, null)
            "login" -> startActivity(AuthenticationActivity.intent(requireContext()))
        }
    }
}

/**
 * A null resource produces the generic error dialog.
 */
fun Fragment.showChildNetworkError(
    configRepository: ConfigRepository,
    resource: ApiResponse.Error<*>?,
    tag: String? = null,
    extras: Bundle = Bundle(),
) {
    childFragmentManager.showNetworkErrorDialog(configRepository, resource, tag, extras)
}

fun FragmentActivity.showErrorDialog(
    titleKey: String = "error.generic.title",
    messageKey: String = "error.generic.message",
    buttonKey: String = "button.dismiss",
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle(),
) {
    // Nothing is shown once the activity is destroyed.
    if (!isDestroyed) {
        supportFragmentManager.showMessageDialog(
            titleKey = titleKey,
            messageKey = messageKey,
            primaryButton = Button(BindingContextHolder.context.bindString(buttonKey)),
            iconName = iconName,
            tag = tag,
            extras = extras,
        )
    }
}

fun FragmentActivity.showNetworkError(
    configRepository: ConfigRepository,
    resource: ApiResponse.Error<*>,
    tag: String? = null,
    extras: Bundle = Bundle(),
) {
    supportFragmentManager.showNetworkErrorDialog(configRepository, resource, tag, extras)
}

/**
 * Every dialog helper here ends at this function. The title and message keys are resolved at this
 * point, while callers pass button labels that are already resolved.
 */
private fun FragmentManager.showMessageDialog(
    titleKey: String,
    messageKey: String,
    primaryButton: Button,
    secondaryButton: Button? = null,
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle(),
    onDismiss: (() -> Unit)? = null,
) {
    MessageDialogFragment.newInstance(
        title = BindingContextHolder.context.bindString(titleKey),
        message = BindingContextHolder.context.bindString(messageKey),
        primaryButton = primaryButton,
        secondaryButton = secondaryButton,
        iconName = iconName,
        extras = extras,
    ).apply {
        // With no onDismiss, closing the dialog does nothing more.
        setOnClose {
            onDismiss?.invoke()
        }
    }.show(this, tag)
}

/**
 * Starts from the generic error and lets each known code replace parts of it. An unknown code or a
 * null resource keeps the generic icon, texts and a single dismiss button.
 */
private fun FragmentManager.showNetworkErrorDialog(
    configRepository: ConfigRepository,
    resource: ApiResponse.Error<*>?,
    tag: String?,
    extras: Bundle,
) {
    var type = "generic_error".withIconStyle()
    var titleKey = "error.generic.title"
    var messageKey = "error.generic.message"
    var primary = Button(BindingContextHolder.context.bindString("button.dismiss"))
    var secondary: Button? = null

    when (resource?.code) {
        NetworkErrorCodes.NO_CONNECTION -> {
            titleKey = "error.networkConnection.title"
            messageKey = "error.networkConnection.message"
        }
        NetworkErrorCodes.AUTHENTICATION_REQUIRED -> {
            // The "login" action is what handleChildNetworkErrorActions reacts to. The secondary
            // button has no action.
            primary = Button(BindingContextHolder.context.bindString("button.login"), "login")
            secondary = Button(BindingContextHolder.context.bindString("button.backToBrowse"))
            titleKey = "error.authenticationRequired.title"
            messageKey = "error.authenticationRequired.message"
        }
        NetworkErrorCodes.ENTITLEMENT_REQUIRED -> {
            // The purchase button appears only when the config has IAP. Otherwise the dialog has a
            // single back-to-browse button with no action.
            if (configRepository.s3ConfigOrDefault.hasIap()) {
                primary = Button(BindingContextHolder.context.bindString("error.entitlementRequired.button"), "subscribe")
                secondary = Button(BindingContextHolder.context.bindString("button.backToBrowse"))
            } else {
                primary = Button(BindingContextHolder.context.bindString("button.backToBrowse"))
            }
            titleKey = "error.entitlementRequired.title"
            messageKey = "error.entitlementRequired.message"
        }
        // Geo blocking is the only case that changes the icon.
        NetworkErrorCodes.GEO_BLOCKED -> {
            type = "geo_restriction".withIconStyle()
            titleKey = "app.geoRestriction.title"
            messageKey = "app.geoRestriction.message"
        }
        NetworkErrorCodes.DEVICE_CONCURRENCY -> {
            titleKey = "error.playbackConcurrency.title"
            messageKey = "error.playbackConcurrency.message"
        }
        else -> Unit
    }
    // The arguments are positional, so type becomes iconName. No onDismiss is passed, so network
    // error dialogs have no close callback.
    showMessageDialog(titleKey, messageKey, primary, secondary, type, tag, extras)
}

fun FragmentActivity.showLinkDialog(link: String, title: String?) {
    LinkDialogFragment.newInstance(link, title).show(supportFragmentManager, null)
}

fun FragmentActivity.showPersonalisationDialog(uiMode: PersonalisationDialogFragment.UiMode) {
    PersonalisationDialogFragment.newInstance(uiMode).show(supportFragmentManager, null)
}
