package app.consent2

/**
 * Consent state under GDPR, held as lists of consented IDs.
 */
data class GdprConsent(
    val purposeConsents: List<Int> = emptyList(),
    val vendorConsents: List<Int> = emptyList(),

    /**
     * IDs of custom purposes the user has consented to.
     */
    val customPurposeConsents: List<Int> = emptyList(),

    /**
     * IDs of additional consents the user has given.
     */
    val additionalConsents: List<Int> = emptyList(),
    /**
     * Consent decisions for custom vendors, one object per vendor.
     */
    val customVendorConsents: List<CustomerVendorConsent> = emptyList()
) {
    /**
     * Consent decision of a single custom vendor.
     */
    data class CustomerVendorConsent(
        val id: String = "",
        val vendorId: String = "",
        val internalId: String = "",
        val allowed: Boolean = true,
        /**
         * Purpose IDs of this vendor mapped to whether they are enabled.
         */
        val purposes: Map<Int, Boolean> = emptyMap()
    )

    /**
     * Known purpose IDs and their human-readable names.
     */
    object PurposeCatalog {
        /**
         * Mapping of purpose ID to human-readable name.
         * Purpose IDs are 1-indexed: 1..10
         */
        val purposeNames: Map<Int, String> = mapOf(
            1 to "storeAccessDeviceInfo",
            2 to "selectBasicAds",
            3 to "createPersonalizedAdsProfile",
            4 to "selectPersonalizedAds",
            5 to "createPersonalizedContentProfile",
            6 to "selectPersonalizedContent",
            7 to "measureAdPerformance",
            8 to "measureContentPerformance",
            9 to "applyMarketResearchForAudienceInsights",
            10 to "productImprovement"
        )

        /**
         * Get the list of all known purpose IDs from the catalog.
         */
        val purposeIds: List<Int> = purposeNames.keys.toList()
    }
}
