package tv.accedo.one.app.authentication.pages.deleteuser

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import fo.showNetworkError
import kotlinx.coroutines.launch
import network.ApiResponse
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * The dialog that deletes the user's account (the More screen's delete-account row): once the user
 * confirms, the backend deletes the account and the user is signed out; a failure shows why.
 */
class DeleteUserDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(BindingContextHolder.context.bindString("settings.deleteAccount.title"))
            .setMessage(BindingContextHolder.context.bindString("settings.deleteAccount.message"))
            .setPositiveButton(BindingContextHolder.context.bindString("button.delete"), null)
            .setNegativeButton(BindingContextHolder.context.bindString("button.cancel"), null)
            .create()
        // The dialog stays open while the backend deletes the account.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { it.isEnabled = false; delete() }
        }
        return dialog
    }

    private fun delete() = lifecycleScope.launch {
        val graph = (requireActivity().application as OneApplication).graph
        val response = graph.userRepository.deleteUser()
        if (response is ApiResponse.Error) {
            requireActivity().showNetworkError(graph.configRepository, response)
        } else {
            graph.userRepository.logout()
        }
        dismiss()
    }
}
