/*
 * Shows the purchase content as a full fragment: the base class inflates layout iap, and once the
 * view exists bindOffers fills it.
 */
package tv.accedo.one.app.iap

import android.os.Bundle
import android.view.View
import app.iap.injection.BaseIapFragment
import app.iap.injection.IapComponent
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.analytics.OneAnalytics

/** The purchase screen: the products to buy (see bindOffers). */
class IAPFragment : BaseIapFragment(R.layout.iap) {
    lateinit var configRepository: ConfigRepository
    lateinit var analytics: OneAnalytics

    override fun createComponentManager() = IapComponent.componentManager(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindOffers uses this fragment's lifecycleScope for both loading and each purchase click.
        bindOffers(view)
    }
}
