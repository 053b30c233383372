package app.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.ProgressBar
import player.util.AmpUtils
import java.security.MessageDigest

/** The activity that the context is, or wraps; null when there is none. */
fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}

/** Fire TV declares its own system feature. */
fun Context.isFireTv() = AmpUtils.isFireTv(this)

/** Drops a result that the caller doesn't need. */
fun Any?.ignoreResult() = Unit

/** A spinner that turns for as long as it shows. */
fun ProgressBar.applyDefaultStyle() {
    isIndeterminate = true
}

/** A player shown within a page rather than over its whole window. */
fun View.isEmbedded() = width < rootView.width || height < rootView.height

/** The pay-TV provider's id as the ad server's entitlement parameter takes it: its MD5, in hex. */
fun formatEntitlement(providerId: String): String =
    MessageDigest.getInstance("MD5").digest(providerId.toByteArray()).joinToString("") { "%02x".format(it) }
