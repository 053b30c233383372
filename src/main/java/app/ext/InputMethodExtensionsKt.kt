package app.ext

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The keyboard that the user has chosen, among the enabled ones; null when none is set.
 */
fun InputMethodManager.getVisibleCurrentInputMethod(context: Context): InputMethodInfo? {
    val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    return enabledInputMethodList.firstOrNull { it.id == id }
}

/** Runs block on the main thread once the keyboard has had the time to open. */
fun InputMethodManager.withKeyboard(scope: CoroutineScope, block: () -> Unit) {
    scope.launch(Dispatchers.Main) {
        delay(KEYBOARD_DELAY_MILLIS)
        block()
    }
}

/** Opens the keyboard, then runs block once it is up. */
@Suppress("DEPRECATION")
fun InputMethodManager.showKeyboard(scope: CoroutineScope, block: () -> Unit) {
    toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    withKeyboard(scope, block)
}

private const val KEYBOARD_DELAY_MILLIS = 300L
