package app.ext

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager

/**
 * The keyboard that the user has chosen, among the enabled ones; null when none is set.
 */
fun InputMethodManager.getVisibleCurrentInputMethod(context: Context): InputMethodInfo? {
    val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    return enabledInputMethodList.firstOrNull { it.id == id }
}
