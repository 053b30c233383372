/*
 * Helper extensions for consent data: lookups in GDPR consent models, a check for whether a
 * consent state needs consent, and conversion between CCPA models and 4-character privacy strings.
 */
package app.consent

import app.consent2.GdprConsent
import logging.AppLogger
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.consentmanagement.models.CCPA.Option
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

fun GdprConsent.findByInternalId(internalId: String) = customVendorConsents.find {
    it.internalId == internalId
}

fun GdprConsent.PurposeCatalog.getPurposeName(purpose: Int): String? = purposeNames[purpose]

val ConsentManagementPlugin.ConsentState.isConsentRequired: Boolean
    get() = when (consentType) {
        // For CCPA, consent counts as required unless the user opted out of sale with YES.
        ConsentManagementPlugin.ConsentType.CCPA -> ccpaConsentInfo.optOutSale != Option.YES
        // For GDPR, it is true only when purposes 3 and 4 are both present; any other consent type
        // gives false.
        ConsentManagementPlugin.ConsentType.GDPR -> adsConsent.purposeConsents.containsAll(
            listOf(
                3,
                4
            )
        )
        else -> false
    }

/**
 * Expects exactly 4 characters: the version digit, then notice, opt-out-of-sale and LSPA options.
 * Empty or wrong-length input gives NOT_APPLICABLE.
 */
fun String.parseCcpa(): CCPA = when {
    this.isEmpty() -> CCPA.NOT_APPLICABLE
    this.length != 4 -> {
        AppLogger.logWarning("Incorrect CCPA privacy string: $this. It must be 4 characters length. Return with NOT_APPLICABLE.")
        CCPA.NOT_APPLICABLE
    }
    else -> try {
        CCPA(
            version = this[0].digitToIntOrNull() ?: 1,
            noticeGiven = optionFromChar(this[1]),
            optOutSale = optionFromChar(this[2]),
            lspaCovered = optionFromChar(this[3])
        )
    } catch (ex: Exception) {
        AppLogger.logFailure(ex, "Parsing CCPA privacy string ($this) has failed. Return with NOT_APPLICABLE.")
        CCPA.NOT_APPLICABLE
    }
}

/**
 * Matches the character against each Option's code; an unknown character gives NOT_APPLICABLE.
 */
fun optionFromChar(char: Char) = Option.values().associateBy { it.code }[char.toString()] ?: Option.NOT_APPLICABLE

/**
 * Reverses parseCcpa when the version is a single digit and each option code is one character.
 */
fun CCPA.toPrivacyString(): String = "${version}${noticeGiven.code}${optOutSale.code}${lspaCovered.code}"
