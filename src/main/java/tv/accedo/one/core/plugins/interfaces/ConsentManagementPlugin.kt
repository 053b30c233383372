package tv.accedo.one.core.plugins.interfaces

/** A consent management platform. */
interface ConsentManagementPlugin {

    /** What the user consented to: the framework, its consent strings and whether they opted out. */
    interface ConsentData {
        val type: ConsentType
        fun ccpa(): String
        fun gdpr(): String
        fun extras(): Map<String, String>
        fun isOptOutSell(): Boolean
    }

    enum class ConsentType { GDPR, CCPA, NONE }

    /** The consent that analytics plugins are to respect. */
    data class ConsentState(val data: ConsentData? = null) {
        val consentType: ConsentType get() = data?.type ?: ConsentType.NONE
        val optOut: Boolean get() = data?.isOptOutSell() ?: false
    }

    /** The user's current consent. */
    val consentState: androidx.lifecycle.LiveData<ConsentState>

    /** Shows the platform's screen where the user changes their consent. */
    suspend fun displayConsentScreen(activity: androidx.fragment.app.FragmentActivity)
}
