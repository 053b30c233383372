package bo

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.layout.ViewFactoryUtils
import dismissible.DismissibleFragment

/**
 * A message with a title, an icon and one or two buttons. A button with an action hands it, with
 * the dialog's extras, to the fragment result of the dialog's tag.
 */
class MessageDialogFragment : DialogFragment(), DismissibleFragment {

    /** action: what the button asks for, e.g. "login"; null just closes the dialog. */
    data class Button(val text: String, val action: String? = null)

    private var onClose: (() -> Unit)? = null

    fun setOnClose(onClose: () -> Unit) {
        this.onClose = onClose
    }

    override fun setDismissListener(listener: () -> Unit) = setOnClose(listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(KEY_TITLE))
            .setMessage(arguments.getString(KEY_MESSAGE))
            .setIcon(ViewFactoryUtils.loadIconDrawable(requireContext(), arguments.getString(KEY_ICON).orEmpty()))
        arguments.getStringArray(KEY_PRIMARY)?.let { (text, action) ->
            builder.setPositiveButton(text) { _, _ -> deliver(action) }
        }
        arguments.getStringArray(KEY_SECONDARY)?.let { (text, action) ->
            builder.setNegativeButton(text) { _, _ -> deliver(action) }
        }
        return builder.create()
    }

    private fun deliver(action: String?) {
        if (action.isNullOrEmpty()) return
        val result = Bundle(requireArguments().getBundle(KEY_EXTRAS) ?: Bundle()).apply { putString(KEY_ACTION, action) }
        parentFragmentManager.setFragmentResult(tag ?: KEY_ACTION, result)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
    }

    companion object {
        const val KEY_ACTION = "action"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_ICON = "icon"
        private const val KEY_PRIMARY = "primary"
        private const val KEY_SECONDARY = "secondary"
        private const val KEY_EXTRAS = "extras"

        fun newInstance(
            title: String,
            message: String,
            primaryButton: Button,
            secondaryButton: Button? = null,
            iconName: String,
            extras: Bundle,
        ) = MessageDialogFragment().apply {
            arguments = bundleOf(
                KEY_TITLE to title,
                KEY_MESSAGE to message,
                KEY_ICON to iconName,
                KEY_PRIMARY to arrayOf(primaryButton.text, primaryButton.action.orEmpty()),
                KEY_SECONDARY to secondaryButton?.let { arrayOf(it.text, it.action.orEmpty()) },
                KEY_EXTRAS to extras,
            )
        }
    }
}
