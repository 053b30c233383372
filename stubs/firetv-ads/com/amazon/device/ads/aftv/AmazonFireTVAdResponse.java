/*
 * Stand-in for Amazon's Fire TV ads SDK (not served): a bid answer, its targeting key-values or why
 * there are none.
 */
package com.amazon.device.ads.aftv;

import java.util.List;

public class AmazonFireTVAdResponse {
    private final List<AmazonFireTVAdsKeyValuePair> targetingParams;
    private final String reason;

    AmazonFireTVAdResponse(List<AmazonFireTVAdsKeyValuePair> targetingParams, String reason) {
        this.targetingParams = targetingParams;
        this.reason = reason;
    }

    public List<AmazonFireTVAdsKeyValuePair> getAdServerTargetingParams() {
        return targetingParams;
    }

    public String getReasonString() {
        return reason;
    }
}
