/*
 * Holds a parsed additional-consent version and its provider ids.
 */
package app.consent

data class AdditionalConsent(
    val version: Int,
    val consents: List<Int>
)
