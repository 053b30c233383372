/*
 * Builds and broadcasts a capabilities intent to the Amazon TV launcher that offers either a
 * sign-in or a play entry into the given activity. It also checks whether the Amazon keyboard is
 * the current input method. The broadcast goes out only on an Amazon device whose partner ID
 * string resource is non-empty.
 */
package app.ext

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.hallmarkchannel.awe.R

/**
 * Announces the app's sign-in or playback entry point to the Amazon launcher.
 */
fun Context.sendAmazonCapabilitiesBroadcast(
    isUserSignedIn: Boolean,
    supportsSignIn: Boolean,
    targetActivityName: String,
) {
    val partnerId = getString(R.string.amazon_partner_id)
    if (!ContextUtils.isAmazonDevice(this) || partnerId.isEmpty()) {
        // Non-Amazon device or missing partner ID - abort startup signal.
        return
    }

    Intent().apply {
        `package` = "com.amazon.tv.launcher"
        action = "com.amazon.device.CAPABILITIES"
        val launchIntentFlagsKey: String
        // The sign-in extras are used only when sign-in is supported and the user is not signed
        // in. Every other combination, including unsupported sign-in, advertises the play entry.
        if (supportsSignIn && !isUserSignedIn) {
            putExtra("amazon.intent.extra.SIGNIN_INTENT_ACTION", Intent.ACTION_VIEW)
            putExtra("amazon.intent.extra.SIGNIN_INTENT_PACKAGE", packageName)
            putExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS", targetActivityName)
            launchIntentFlagsKey = "amazon.intent.extra.SIGNIN_INTENT_FLAGS"
        } else {
            putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", Intent.ACTION_VIEW)
            putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", packageName)
            putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", targetActivityName)
            launchIntentFlagsKey = "amazon.intent.extra.PLAY_INTENT_FLAGS"
        }
        // The flags key was picked by the branch above, so NEW_TASK is stored under the matching
        // SIGNIN or PLAY prefix.
        putExtra(launchIntentFlagsKey, Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("amazon.intent.extra.PARTNER_ID", partnerId)
        putExtra("amazon.intent.extra.DISPLAY_NAME", getString(R.string.app_name))
    }.let {
        sendBroadcast(it)
    }
}

fun InputMethodInfo.isAmazonInputMethod(): Boolean {
    return packageName == "com.amazon.tv.ime"
}

fun InputMethodManager.isCurrentInputMethodAmazon(context: Context): Boolean {
    // When getVisibleCurrentInputMethod gives null, the result is false.
    return this.getVisibleCurrentInputMethod(context)?.isAmazonInputMethod() ?: false
}
