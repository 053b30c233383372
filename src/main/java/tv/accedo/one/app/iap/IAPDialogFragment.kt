/*
 * Wraps the purchase content in an AlertDialog. The iap layout is inflated without a parent and
 * filled by bindOffers. It then becomes the dialog's view, with a cancel button whose text comes
 * from the binding context.
 */
package tv.accedo.one.app.iap

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import app.iap.injection.BaseIapDialogFragment
import app.iap.injection.IapComponent
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContextHolder

/** The purchase screen as a dialog: the products to buy (see bindOffers). */
class IAPDialogFragment : BaseIapDialogFragment() {
    lateinit var configRepository: ConfigRepository

    override fun createComponentManager() = IapComponent.componentManager(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.iap, null)
        // bindOffers loads in the fragment's lifecycleScope, so the product buttons are added to
        // this view after the dialog has been created.
        bindOffers(view)
        // A null listener on the negative button just closes the dialog.
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .setNegativeButton(BindingContextHolder.context.bindString("button.cancel"), null)
            .create()
    }
}
