/*
 * Shows the restore outcome in an AlertDialog whose message follows the view model's state. It
 * opens with the RESTORING text, and each later state replaces the message. The view model is
 * scoped to this fragment, so it outlives a configuration change while the restore runs.
 */
package tv.accedo.one.app.iap.restore

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import app.iap.injection.IapComponent
import billing.ConfigRepository
import io.HiltFragment
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * The restore-purchase dialog that the More screen's row opens: it restores the user's store
 * purchases and tells how that went.
 */
class RestorePurchaseDialog : HiltFragment() {

    lateinit var configRepository: ConfigRepository

    private val viewModel: RestorePurchaseViewModel by viewModels()

    override fun createComponentManager() = IapComponent.componentManager(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(BindingContextHolder.context.bindString("iap.restore.title"))
            .setMessage(translate(RestorePurchaseViewModel.State.RESTORING))
            .setPositiveButton(BindingContextHolder.context.bindString("button.dismiss"), null)
            .create()
        viewModel.state.observe(this) { dialog.setMessage(translate(it)) }
        // Only a first creation starts a restore. After recreation, LiveData hands the kept state
        // to the new observer, so the restore does not run twice.
        if (savedInstanceState == null) viewModel.restore()
        return dialog
    }

    /**
     * The key is built from the state's name, e.g. NOTHING_TO_RESTORE gives
     * iap.restore.nothing_to_restore.
     */
    private fun translate(state: RestorePurchaseViewModel.State) =
        BindingContextHolder.context.bindString("iap.restore.${state.name.lowercase()}")
}
