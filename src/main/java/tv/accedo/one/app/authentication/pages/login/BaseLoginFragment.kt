package tv.accedo.one.app.authentication.pages.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.view.util.descendants
import base.BaseFragment
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import javax.inject.Inject
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.InputComponent

/**
 * The sign-in and registration screens: a form that the backend builds, sent with the screen's
 * button, with the backend's reasons for refusing it shown at the inputs.
 */
abstract class BaseLoginFragment : BaseFragment() {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    /** The form and its links, hidden while the form loads. */
    abstract val contentView: View?

    /** Off by default; the screens turn it on while a request runs, so back then does nothing. */
    val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /** Builds the form's inputs into the container; the button can then send them. */
    fun showInputFields(container: ViewGroup, button: View, display: List<InputComponent>) {
        container.removeAllViews()
        display.forEach { container.addView(OneInput(container.context, it)) }
        button.isEnabled = true
    }

    /** Shows each field's messages at its input, by the input's key; the other inputs show none. */
    fun showValidationErrors(container: ViewGroup, validation: Map<String, List<String>>) {
        container.descendants.filterIsInstance<OneInput>().forEach { it.setErrors(validation[it.key]) }
    }

    /** Shows the message above the inputs. */
    fun showErrorMessage(container: ViewGroup, message: String) {
        container.descendants.filterIsInstance<OneInput>().forEach { it.setErrors(null) }
        val view = container.findViewWithTag(MESSAGE_TAG) ?: TextView(container.context).also {
            it.tag = MESSAGE_TAG
            it.setTextColor(container.context.getColor(R.color.inputErrorForeground))
            container.addView(it, 0)
        }
        view.text = message
    }

    private companion object {
        const val MESSAGE_TAG = "message"
    }
}

/** The translation of the key with "{0}", "{1}"... replaced by the arguments. */
fun BindingContext.translate(key: String, vararg args: String): String =
    args.foldIndexed(translate(key)) { index, text, arg -> text.replace("{$index}", arg) }
