package tv.accedo.one.core.plugins.interfaces

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.consent.toPrivacyString
import app.consent2.GdprConsent
import billing.ConfigRepository
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.model.config.GenericFeatureConfig

/** A consent management platform: it asks the user for consent and tells what they chose. */
interface ConsentManagementPlugin {

    /** The user's consent; it changes when they answer or change their choice. */
    val consentState: LiveData<ConsentState>

    /** Shows the platform's own screen where the user reviews their choice (the More screen's consent row). */
    suspend fun displayConsentScreen(activity: FragmentActivity)

    fun hasUserConsented(): Boolean

    /** Asks the user, if the platform must; the listener gets what they did and whether they opted out. */
    suspend fun requestUserToConsent(activity: FragmentActivity, listener: (action: Action, optedOut: Boolean?) -> Unit)

    enum class Action { CONFIRM, ERROR }

    enum class ConsentType { GENERIC, CCPA, GDPR, LGPD }

    /** What the user consented to: the framework, its consent strings and whether they opted out. */
    interface ConsentData {
        val type: ConsentType
        fun ccpa(): String
        fun gdpr(): String
        fun extras(): Map<String, String>
        fun isOptOutSell(): Boolean
    }

    /**
     * The consent that the app and the analytics plugins respect: the framework the user answered,
     * the US privacy (CCPA) state, the GDPR consents and whether they opted out of sale (null: not
     * answered).
     */
    data class ConsentState(
        val consentType: ConsentType,
        val ccpaConsentInfo: CCPA = CCPA.NOT_APPLICABLE,
        val adsConsent: GdprConsent = GdprConsent(),
        val optedOutOfSale: Boolean? = null,
    ) : ConsentData {
        override val type get() = consentType
        override fun ccpa() = ccpaConsentInfo.toPrivacyString()
        override fun gdpr() = adsConsent.purposeConsents.joinToString(",")
        override fun extras() = emptyMap<String, String>()
        override fun isOptOutSell() = optedOutOfSale == true
    }

    /** Creates the plugin that a consentManagement config entry's key names. */
    interface Factory {
        fun create(application: Application, configRepository: ConfigRepository, consentManagementConfig: GenericFeatureConfig): ConsentManagementPlugin
    }
}
