package bo

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Shows a link, under its title, for the user to open on another device. */
class LinkDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(KEY_TITLE))
            .setMessage(requireArguments().getString(KEY_LINK))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val KEY_LINK = "link"
        private const val KEY_TITLE = "title"

        fun newInstance(link: String, title: String?) = LinkDialogFragment().apply {
            arguments = bundleOf(KEY_LINK to link, KEY_TITLE to title)
        }
    }
}
