/*
 * Reads IAB consent strings from the app's default shared preferences and turns them into
 * structured consent data. Missing keys are read as empty strings. The additional-consent string
 * is split into a version and a list of provider ids, the US privacy string into a CCPA value, and
 * TCF bit strings into lists of 1-based ids. buildConsentInfo joins these into one GDPR consent
 * object.
 */
package app.consent

import android.content.Context
import androidx.preference.PreferenceManager
import app.consent2.GdprConsent
import logging.AppLogger
import org.json.JSONObject
import tv.accedo.one.core.consentmanagement.models.CCPA

class ConsentPreferences(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Example: "2~1.35.41" gives version 2 and consents [1, 35, 41]; tokens that are not numbers
     * are dropped.
     */
    val additionalConsent: AdditionalConsent
        get() = try {
            val version = addtlConsentString.trim().split("~", limit = 2)
            // An empty or non-numeric version part falls back to version 1; an empty stored string
            // gives version 1 with no consents.
            val versionNumber = version.getOrNull(0)?.toIntOrNull() ?: 1
            val providers = version.getOrNull(1)?.split(".")?.mapNotNull { provider ->
                provider.toIntOrNull()
            } ?: emptyList()
            AdditionalConsent(
                version = versionNumber,
                consents = providers
            )
        } catch (ex: Exception) {
            AppLogger.logFailure(ex, "Couldn't parse Google Additional Consent: $addtlConsentString.")
            AdditionalConsent(
                version = 1,
                consents = emptyList()
            )
        }

    val customPurposesString: String
        get() = preferences.getString("IABTCF_PublisherCustomPurposesConsents", "") ?: ""

    val additionalConsentsString: String
        get() = preferences.getString("IABTCF_PurposeConsents", "") ?: ""

    val tcString: String
        get() = preferences.getString("IABTCF_TCString", "") ?: ""

    val usPrivacyString: String
        get() = preferences.getString("IABUSPrivacy_String", "") ?: ""

    val vendorConsentsString: String
        get() = preferences.getString("IABTCF_VendorConsents", "") ?: ""

    val addtlConsentString: String
        get() = preferences.getString("IABTCF_AddtlConsent", "") ?: ""

    /**
     * The stored value is used as is, or, when it starts with "{", as the "uspstring" field of
     * that JSON.
     */
    val ccpaConsent: CCPA
        get() {
            var pString = "$usPrivacyString"
            if (pString.startsWith("{")) {
                try {
                    AppLogger.logInfo("The IABUSPrivacy_String contains a JSON. Trying to extract the USPrivacy string.")
                    val json = JSONObject(pString)
                    // A missing field yields an empty string, which parseCcpa maps to
                    // NOT_APPLICABLE.
                    pString = json.optString("uspstring")
                } catch (e: Exception) {
                    AppLogger.logError(e)
                    return CCPA.NOT_APPLICABLE
                }
            }
            return pString.parseCcpa()
        }

    /**
     * Turns a bit string into the 1-based positions of its '1' characters. Example: "1011" gives
     * [1, 3, 4]; any character other than '1' counts as not granted, and empty input gives an
     * empty list.
     */
    fun parseConsentBits(input: String): List<Int> {
        return try {
            input.toCharArray()
                .mapIndexed { i, c ->
                    if (c == '1') {
                        // Positions are 1-based, so the first character stands for id 1.
                        i + 1
                    } else {
                        -1
                    }
                }
                .filterNot { purpose ->
                    purpose == -1
                }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Purpose consents come from the value stored under IABTCF_PurposeConsents, which this class
     * exposes as additionalConsentsString.
     */
    fun buildConsentInfo(): GdprConsent {
        return GdprConsent(
            purposeConsents = parseConsentBits(additionalConsentsString),
            vendorConsents = parseConsentBits(vendorConsentsString),
            customPurposeConsents = parseConsentBits(customPurposesString),
            additionalConsents = additionalConsent.consents,
        )
    }
}
