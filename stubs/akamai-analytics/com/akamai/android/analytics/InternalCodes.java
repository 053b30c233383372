/* Stand-in for the Akamai media analytics SDK (not served): its log tags. */
package com.akamai.android.analytics;

public final class InternalCodes {
    public static final String DEBUG_TAG = "AkamaiAnalytics";
    public static final String ERROR_TAG = "AkamaiAnalyticsError";

    private InternalCodes() {
    }
}
