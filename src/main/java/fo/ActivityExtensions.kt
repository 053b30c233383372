/*
 * Extension helpers for an activity: a one-shot back-press hook, showing, hiding and checking the
 * splash view found by its view id, a check on the current navigation back stack, and a requested
 * orientation chosen by device class.
 */
package fo

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.hallmarkchannel.awe.R
import app.ext.isLowEndDevice
import app.ext.isPhone
import app.ext.isTablet
import app.ext.toScreenOrientationValue
import tv.accedo.one.app.customview.SplashView
import tv.accedo.one.core.model.config.General

inline fun OnBackPressedDispatcher.addBackPressCallback(
    lifecycleOwner: LifecycleOwner,
    crossinline callback: () -> Unit,
) {
    // Handles only the first back press. The callback is disabled and removed before onBackPressed
    // is called again, so that second dispatch skips it and goes to the next handler instead of
    // coming back here.
    addCallback(lifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            callback()
            isEnabled = false
            remove()
            onBackPressed()
        }
    })
}

/**
 * The low-end check comes first, so a low-end phone gets 2000 ms, not 1000. The result is null
 * when there is no splash view.
 */
fun Activity.showSplash(
    delay: Long = when {
        isLowEndDevice -> 2000L
        isPhone -> 1000L
        else -> 600L
    },
) = findViewById<SplashView>(R.id.splash_view)?.show(delay)

fun Activity.isSplashVisible() = findViewById<SplashView>(R.id.splash_view)?.isShowing ?: false

/**
 * Also true when there is no primary navigation fragment.
 */
fun FragmentActivity.isNavBackStackEmpty() =
    supportFragmentManager.primaryNavigationFragment?.findNavController()?.currentBackStackEntry == null

fun Activity.applyScreenOrientation(screenOrientation: General.ScreenOrientation) {
    requestedOrientation = when {
        isTablet -> screenOrientation.tablet
        isPhone -> screenOrientation.mobile
        // Other devices return early, so their requested orientation is never changed.
        else -> return
    }.toScreenOrientationValue()
}

fun Activity.hideSplash() = findViewById<SplashView>(R.id.splash_view).hide()
