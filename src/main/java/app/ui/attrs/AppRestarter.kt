package app.ui.attrs

import android.content.Context
import android.content.Intent

/** Starts the app anew from its launcher activity, e.g. after its language changed. */
object AppRestarter {
    fun createIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
