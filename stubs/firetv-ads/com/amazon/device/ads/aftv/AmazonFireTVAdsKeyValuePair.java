/*
 * Stand-in for Amazon's Fire TV ads SDK (not served): a targeting key-value of a bid.
 */
package com.amazon.device.ads.aftv;

public class AmazonFireTVAdsKeyValuePair {
    private final String key;
    private final String value;

    public AmazonFireTVAdsKeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
