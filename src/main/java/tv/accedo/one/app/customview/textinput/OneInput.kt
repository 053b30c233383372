/*
 * Builds one form field from an InputComponent: a label, an EditText whose input type follows the
 * component's variant, and an error text hidden until setErrors gets messages. The field is
 * identified by the component's key. The form code uses that key to match validation messages and
 * saved values to inputs. text reads and writes the EditText directly, starting from the
 * component's value.
 */
package tv.accedo.one.app.customview.textinput

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.InputComponent

/** An input of a server-built form: its label, the editText for its kind of value and its errors. */
@SuppressLint("ViewConstructor")
class OneInput(context: Context, val component: InputComponent) : LinearLayout(context) {
    private val editText = EditText(context)
    private val errorView = TextView(context)

    val key: String get() = component.key

    var text: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    /** The input's key and the value typed in. */
    val inputValue: Pair<String, String> get() = key to text

    init {
        orientation = VERTICAL
        // The label is bound through the shared context once, at construction, and serves as both
        // the heading and the hint.
        val label = BindingContextHolder.context.bindString(component.label)
        addView(TextView(context).apply { text = label; setTextColor(context.getColor(R.color.textSecondary)) })
        editText.hint = label
        editText.setTextColor(context.getColor(R.color.textPrimary))
        // Only "email" and "password" change the keyboard; any other variant, such as "phone",
        // gets plain TYPE_CLASS_TEXT.
        editText.inputType = when (component.variant) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "password" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else -> InputType.TYPE_CLASS_TEXT
        }
        // Fills the field from the component's value; a kept value written later through text
        // replaces it.
        text = component.value
        addView(editText)
        errorView.setTextColor(context.getColor(R.color.inputErrorForeground))
        errorView.isVisible = false
        addView(errorView)
    }

    /** Shows the messages under the editText; none hides them. */
    fun setErrors(messages: List<String>?) {
        // Several messages show one per line; for example, ["Too short", "Needs a digit"] becomes
        // two lines. Null or an empty list hides the view.
        errorView.text = messages?.joinToString("\n")
        errorView.isVisible = !messages.isNullOrEmpty()
    }
}
