package tv.accedo.one.app.iap.restore

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import base.BaseDialogFragment
import billing.ConfigRepository
import javax.inject.Inject
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * The restore-purchase dialog that the More screen's row opens. Only what the row needs to hand its
 * action on is here: the restoring itself belongs to the in-app purchase job, which isn't in the
 * build yet.
 */
class RestorePurchaseDialog : BaseDialogFragment() {

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(BindingContextHolder.context.bindString("iap.restore.title"))
            .setPositiveButton(BindingContextHolder.context.bindString("button.dismiss"), null)
            .create()
}
