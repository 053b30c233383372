package tv.accedo.one.core.consentmanagement.models

/**
 * The US privacy (CCPA) state, as the four characters of the IAB US privacy string: version,
 * notice given, opted out of sale, covered by the LSPA.
 */
data class CCPA(
    val version: Int = 1,
    val noticeGiven: Option = Option.NOT_APPLICABLE,
    val optOutSale: Option = Option.NOT_APPLICABLE,
    val lspaCovered: Option = Option.NOT_APPLICABLE,
) {
    enum class Option(val code: String) { YES("Y"), NO("N"), NOT_APPLICABLE("-") }

    companion object {
        val NOT_APPLICABLE = CCPA()
        val stateWithOptOut = CCPA(1, Option.YES, Option.YES, Option.NO)
        val stateWithoutOptOut = CCPA(1, Option.YES, Option.NO, Option.NO)
    }
}
