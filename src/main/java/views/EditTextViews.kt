package views

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** The keyboard's microphone key: shown when voice input is on ("nm": no microphone). */
fun setVoiceInputEnabled(editText: EditText, enabled: Boolean) {
    editText.privateImeOptions = if (enabled) null else "nm"
}

/** Keeps the on-screen keyboard closed until the user taps the field. */
fun disableSoftKeyboard(editText: EditText) {
    val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
}
