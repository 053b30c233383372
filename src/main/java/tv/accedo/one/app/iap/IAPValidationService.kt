package tv.accedo.one.app.iap

import android.content.Context
import android.content.Intent
import app.iap.injection.BaseIapValidationService
import app.user.BillingDataStore
import app.user.UserDataStore
import billing.BillingRepository
import billing.ConfigRepository
import billing.UserRepository
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * Validates the store purchases that were paid but not yet acknowledged, e.g. when the app stopped
 * before the backend had validated them: the backend validates each, then the store acknowledges it.
 */
class IAPValidationService : BaseIapValidationService("IAPValidationService") {
    lateinit var billingDataStore: BillingDataStore
    lateinit var userDataStore: UserDataStore
    lateinit var billingRepository: BillingRepository
    lateinit var userRepository: UserRepository
    lateinit var configRepository: ConfigRepository
    lateinit var iapPluginProvider: Provider<IapPlugin>

    override fun onHandleIntent(intent: Intent?) = runBlocking { billingRepository.validatePastPurchases() }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, IAPValidationService::class.java))
        }
    }
}
