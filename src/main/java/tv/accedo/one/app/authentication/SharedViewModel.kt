package tv.accedo.one.app.authentication

import android.view.View
import androidx.lifecycle.ViewModel
import tv.accedo.one.app.customview.textinput.OneInput

/**
 * Keeps what the user typed into the sign-in screens' inputs while they move between them, so a
 * form built again shows it again.
 */
class SharedViewModel : ViewModel() {
    private val inputs = mutableMapOf<String, String>()

    /** Fills the inputs among the views with the values kept for their keys. */
    fun collect(views: Sequence<View>) {
        views.filterIsInstance<OneInput>().forEach { input -> inputs[input.key]?.let { input.text = it } }
    }

    /** Keeps the values of the inputs among the views; null keeps nothing. */
    fun saveInputs(views: Sequence<View>?) {
        views?.filterIsInstance<OneInput>()?.forEach { inputs[it.key] = it.text }
    }
}
