/*
 * Handles consent without ever showing a screen: it stores a boolean opt-out flag per consent type
 * in PreferencesDataStore, and the T&C display config decides whether consent is needed. The
 * plugin registers itself as a change listener on both the primary and secondary preference
 * stores. When a known consent key changes, onSharedPreferenceChanged publishes a fresh
 * ConsentState through LiveData. For CCPA it also first rewrites the US privacy string and the
 * gad_rdp flag in the default shared preferences. requestUserToConsent records a CCPA opt-out of
 * false when T&C display at app start. A CCPA value stored earlier is published as soon as the
 * plugin is constructed.
 */
package tv.accedo.one.consentmanagement.one

import android.app.Application
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.consent.ConsentPreferences
import app.consent.toPrivacyString
import app.user.PreferencesDataStore
import billing.ConfigRepository
import logging.AppLogger as Logger
import preferences.defaultSharedPreferences
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.Action
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentState
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentType

open class OneConsentManagementNativePlugin(
    val application: Application,
    val configRepository: ConfigRepository,
) : ConsentManagementPlugin,
    SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val PREF_GENERIC = "generic"
        const val PREF_CCPA = "ccpa"
        const val PREF_GDPR = "gdpr"
        const val PREF_LGPD = "lgpd"

        /**
         * The factory ignores consentManagementConfig, because the plugin reads everything it
         * needs from ConfigRepository.
         */
        @JvmField
        val FACTORY = object : ConsentManagementPlugin.Factory {
            override fun create(
                application: Application,
                configRepository: ConfigRepository,
                consentManagementConfig: GenericFeatureConfig,
            ) = OneConsentManagementNativePlugin(
                application,
                configRepository,
            )
        }
    }

    private val consentStateHelper = ConsentPreferences(application)

    private val mutableConsentState = MutableLiveData<ConsentState>()
    override val consentState: LiveData<ConsentState> = mutableConsentState

    /**
     * Registration runs during property initialization, so callbacks are wired up before the init
     * block. SharedPreferences holds listeners weakly, so this plugin must stay referenced for
     * callbacks to keep arriving.
     */
    private val preferencesDataStore = PreferencesDataStore(application).also {
        it.primaryPreferences()
            .registerOnSharedPreferenceChangeListener(this)
        it.secondaryPreferences()
            .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Lazy, so the default shared preferences are only opened on the first CCPA change.
     */
    private val preference: SharedPreferences by lazy { application.defaultSharedPreferences }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so preferencesDataStore
     * already exists here. When no CCPA value is stored, consentState is left without a value.
     */
    init {
        if (getConsentOptOut(ConsentType.CCPA) != null) {
            updateConsentState(ConsentType.CCPA)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override suspend fun displayConsentScreen(activity: FragmentActivity) {}

    /**
     * Returns true when a CCPA key is stored, whatever its value, or when "appStart" is not among
     * the T&C display locations. For example, an empty displayLocations list counts as consented.
     */
    override fun hasUserConsented(): Boolean {
        return hasUserConsented(ConsentType.CCPA) ||
            !configRepository.s3ConfigOrDefault.general.legal.termsAndConditions.displayLocations.contains("appStart")
    }

    override suspend fun requestUserToConsent(
        activity: FragmentActivity,
        listener: (action: Action, optedOut: Boolean?) -> Unit,
    ) {
        when {
            // The readiness check comes first, since the branches below read the S3 config.
            !configRepository.isInitialized() -> {
                Logger.e(
                    "Config holder is not initialized properly while " +
                        "requesting user to consent with using native consent management plugin.",
                )
                listener(Action.ERROR, null)
            }

            configRepository.s3ConfigOrDefault.general.legal.termsAndConditions.displayLocations.contains("appStart") -> {
                setConsentOptOut(ConsentType.CCPA, false)
                // Just trigger propagation of the current consent state - do not
                // show anything on the screen.
                listener(Action.CONFIRM, false)
            }

            else -> {
                Logger.i(
                    "Native consent management plugin is configured while " +
                        "the T&C dialog is not. Skipping user consent.",
                )
                // Passes a null opt-out because no choice is stored on this path.
                listener(Action.CONFIRM, null)
            }
        }
    }

    /**
     * Only the presence of the key counts, so a stored opt-out of true still means consented.
     */
    private fun hasUserConsented(consentType: ConsentType) =
        preferencesDataStore.contains(consentType.toPreferenceKey())

    /**
     * Three states: null when nothing is stored, otherwise the stored flag. The false default is
     * never used, because the key was just checked.
     */
    private fun getConsentOptOut(consentType: ConsentType): Boolean? =
        if (preferencesDataStore.contains(consentType.toPreferenceKey())) {
            preferencesDataStore.getBoolean(consentType.toPreferenceKey(), false)
        } else {
            null
        }

    private fun setConsentOptOut(consentType: ConsentType, value: Boolean) {
        preferencesDataStore.putBoolean(consentType.toPreferenceKey(), value)
    }

    /**
     * A null or unrecognised preference key maps to null, and the listener uses that to ignore the
     * change.
     */
    private fun String?.toConsentType() = when (this) {
        PREF_GENERIC -> ConsentType.GENERIC
        PREF_CCPA -> ConsentType.CCPA
        PREF_GDPR -> ConsentType.GDPR
        PREF_LGPD -> ConsentType.LGPD
        else -> null
    }

    private fun ConsentType.toPreferenceKey(): String = when (this) {
        ConsentType.CCPA -> PREF_CCPA
        ConsentType.GDPR -> PREF_GDPR
        ConsentType.LGPD -> PREF_LGPD
        ConsentType.GENERIC -> PREF_GENERIC
    }

    private fun updateConsentState(consentType: ConsentType) {
        // Uses setValue rather than postValue, so this must run on the main thread. Both callers
        // meet that: the constructor runs on the main thread, and preference listeners are called
        // there too.
        mutableConsentState.value = ConsentState(
            consentType = consentType,
            ccpaConsentInfo = consentStateHelper.ccpaConsent,
            adsConsent = consentStateHelper.buildConsentInfo(),
            optedOutOfSale = getConsentOptOut(consentType),
        )
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Changes to any other keys in the watched stores end here.
        val consentType = key.toConsentType() ?: return // Unknown consent type.
        val optedOut = getConsentOptOut(consentType)
        // Update "IABUSPrivacy_String" for CCPA consent.
        if (consentType === ConsentType.CCPA) {
            // Only an explicit true selects the opt-out privacy string and gad_rdp 1. Both false
            // and null give the non-opt-out string and 0.
            preference.edit()
                .putString(
                    "IABUSPrivacy_String",
                    if (optedOut == true) CCPA.stateWithOptOut.toPrivacyString() else CCPA.stateWithoutOptOut.toPrivacyString(),
                )
                .putInt(
                    "gad_rdp",
                    if (optedOut == true) 1 else 0,
                )
                .apply()
        }

        // Runs for every known consent type, after the CCPA write so that both stay in step.
        updateConsentState(consentType)
    }
}
